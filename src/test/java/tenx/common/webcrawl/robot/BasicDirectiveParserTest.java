/*
 * Tests the whole parse path: text in a RobotsText goes through a BasicDirectiveParser set up with
 * a user agent. The parse state's Directives and error map are checked for agent-block choice,
 * delays, misspellings, added prefixes, HTTP status, parser reuse and URL patterns.
 */
package tenx.common.webcrawl.robot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Test;

import tenx.common.webcrawl.robot.directives.DirectiveKey;
import tenx.common.webcrawl.robot.directives.Directives;
import tenx.common.webcrawl.robot.directives.PermitDirective;

public class BasicDirectiveParserTest {

	static final String APP = "test";
	/**
	 * The * block refuses /private* with delay 3, and the MyBot block allows /tmp/ok and refuses
	 * the rest of /tmp/; Sitemap is no DirectiveKey and so should be reported as a parse error.
	 */
	static final String TWO_BLOCKS = "User-agent: *\nDisallow: /private*\nCrawl-delay: 3\nSitemap: http://h/s.xml\n\n"
			+ "User-agent: MyBot\nAllow: /tmp/ok\nDisallow: /tmp/\n";

	static BaseParseState parse(RobotsText robots, String agent) throws Exception {
		return new BasicDirectiveParser(APP).setRobotsTxtFile(robots).setUserAgent(agent).parse().getParseState();
	}

	static BaseParseState parse(String robots, String agent) throws Exception {
		return parse(new RobotsText(robots), agent);
	}

	@Test
	public void parsedRulesAllowAndRefuseUrls() throws Exception {
		Directives d = parse("User-agent: *\nDisallow: /private\n", "bot").getDirecrtives();
		assertTrue(d.isAllowed("http://h/public"));
		assertFalse(d.isAllowed("http://h/private/a"));
	}

	@Test
	public void blockNamingTheAgentWinsOverWildcard() throws Exception {
		BaseParseState state = parse(TWO_BLOCKS, "MyBot/1.0");
		Directives mine = state.getDirecrtives();
		assertTrue(mine.isAllowed("http://h/tmp/ok"));
		assertFalse(mine.isAllowed("http://h/tmp/x"));
		// MyBot/1.0 selects the MyBot block alone, so the * rules do not leak in: /private is
		// allowed and the delay stays at the unset value -1.
		assertTrue(mine.isAllowed("http://h/private"));
		assertEquals(-1, mine.getCrawlDelay());
		assertEquals(TWO_BLOCKS, state.getRobotsTxtContent());

		Directives other = parse(TWO_BLOCKS, "OtherBot").getDirecrtives();
		assertFalse(other.isAllowed("http://h/private"));
		assertTrue(other.isAllowed("http://h/tmp/x"));
		assertEquals(3, other.getCrawlDelay());
	}

	@Test
	public void delaysAndParseErrors() throws Exception {
		// Request-rate 1/10 yields a delay of 10 and Crawl-delay 2.9 yields 2, so fractions are
		// cut off, not rounded.
		assertEquals(10, parse("User-agent: *\nRequest-rate: 1/10\n", "bot").getDirecrtives().getCrawlDelay());
		assertEquals(2, parse("User-agent: *\nCrawl-delay: 2.9\n", "bot").getDirecrtives().getCrawlDelay());

		// A bad delay is keyed by its value, while an unknown directive and a line with no key are
		// keyed by the whole line.
		BaseParseState state = parse("User-agent: *\nCrawl-delay: soon\nSitemap: http://h/s.xml\njust words\n", "bot");
		assertEquals(-1, state.getDirecrtives().getCrawlDelay());
		Map<String, String> errors = state.getParseErrors();
		assertTrue(errors.containsKey("soon"));
		assertEquals("Unknown directive !!!", errors.get("Sitemap: http://h/s.xml"));
		assertEquals("Unknown line !!!", errors.get("just words"));
	}

	@Test
	public void misspeltAndAddedPrefixes() throws Exception {
		BasicDirectiveParser parser = new BasicDirectiveParser(APP);
		parser.addAdditionalDirectivePrefixes(Map.of("noindex", DirectiveKey.DISALLOW));
		// No user agent is set, yet the * block applies. The tolerant prefixes accept Useragent,
		// Dissalow and crawl delay with a space without any parse error, and Noindex counts as
		// DISALLOW through the added map.
		BaseParseState state = parser.setRobotsTxtFile(new RobotsText("Useragent: *\nDissalow: /a\ncrawl delay: 5\nNoindex: /b\n"))
				.parse().getParseState();
		Directives d = state.getDirecrtives();
		assertFalse(d.isAllowed("http://h/a"));
		assertFalse(d.isAllowed("http://h/b"));
		assertTrue(d.isAllowed("http://h/c"));
		assertEquals(5, d.getCrawlDelay());
		assertTrue(state.getParseErrors().isEmpty());
	}

	@Test
	public void statusCodesAndHtml() throws Exception {
		String rules = "User-agent: *\nDisallow: /\n";
		// An empty body with status 301 refuses everything, a 404 allows everything whatever its
		// body says, and HTML is not read as rules.
		assertFalse(parse(new RobotsText("", 301), "bot").getDirecrtives().isAllowed("http://h/a"));
		assertTrue(parse(new RobotsText(rules, 404), "bot").getDirecrtives().isAllowed("http://h/a"));
		assertTrue(parse("<html><body>Disallow: /</body></html>", "bot").getDirecrtives().isAllowed("http://h/a"));
		assertFalse(parse(rules, "bot").getDirecrtives().isAllowed("http://h/a"));
	}

	@Test
	public void newPraseParsesAgainAndStateIsLocked() throws Exception {
		BasicDirectiveParser parser = new BasicDirectiveParser(APP);
		BaseParseState first = parser.setRobotsTxtFile(new RobotsText("User-agent: *\nDisallow: /a\n")).parse()
				.getParseState();
		// Once parsed, both the state and the parser refuse further use with IllegalAccessError;
		// newPrase must come first, and the earlier state still keeps its own rules.
		assertThrows(IllegalAccessError.class, () -> first.addDirective(new PermitDirective(DirectiveKey.ALLOW, "/", APP)));
		assertThrows(IllegalAccessError.class, () -> parser.parse());

		BaseParseState second = parser.newPrase().setRobotsTxtFile(new RobotsText("User-agent: *\nDisallow: /b\n"))
				.parse().getParseState();
		assertTrue(second.getDirecrtives().isAllowed("http://h/a"));
		assertFalse(second.getDirecrtives().isAllowed("http://h/b"));
		assertFalse(first.getDirecrtives().isAllowed("http://h/a"));
	}

	@Test
	public void urlMatching() throws Exception {
		// Expected: /a/ok stays allowed despite Disallow /a; * spans any characters, slashes
		// included; $ anchors the end; + is literal; the URL's %25 matches the rule's %; a
		// trailing * also matches the bare prefix.
		Directives d = parse("User-agent: *\nAllow: /a/ok\nDisallow: /a\nDisallow: /*.gif$\nDisallow: /private*\n"
				+ "Disallow: /x*y\nDisallow: /c+d\nDisallow: /100%\n", "bot").getDirecrtives();
		assertTrue(d.isAllowed("http://h/a/ok"));
		assertFalse(d.isAllowed("http://h/a/b"));
		assertTrue(d.isAllowed("http://h/b"));
		assertFalse(d.isAllowed("http://h/x1/2y"));
		assertTrue(d.isAllowed("http://h/x12"));
		assertFalse(d.isAllowed("http://h/i.gif"));
		assertTrue(d.isAllowed("http://h/i.gifs"));
		assertFalse(d.isAllowed("http://h/i.gif.gif"));
		assertFalse(d.isAllowed("http://h/c+d"));
		assertTrue(d.isAllowed("http://h/c%20d"));
		assertFalse(d.isAllowed("http://h/100%25"));
		assertFalse(d.isAllowed("http://h/private"));
		assertFalse(d.isAllowed("http://h/private/x"));
		assertFalse(parse("User-agent: *\nDisallow: /*\n", "bot").getDirecrtives().isAllowed("http://h/"));
	}
}
