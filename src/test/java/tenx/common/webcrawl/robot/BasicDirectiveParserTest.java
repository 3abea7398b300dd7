package tenx.common.webcrawl.robot;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import tenx.common.webcrawl.robot.directives.Directives;

public class BasicDirectiveParserTest {

	static final String APP = "test";

	static BaseParseState parse(String robots, String agent) throws Exception {
		return new BasicDirectiveParser(APP).setRobotsTxtFile(new RobotsText(robots)).setUserAgent(agent).parse()
				.getParseState();
	}

	@Test
	public void parsedRulesAllowAndRefuseUrls() throws Exception {
		Directives d = parse("User-agent: *\nDisallow: /private\n", "bot").getDirecrtives();
		assertTrue(d.isAllowed("http://h/public"));
		assertFalse(d.isAllowed("http://h/private/a"));
	}
}
