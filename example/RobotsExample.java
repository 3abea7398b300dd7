/*
 * Command-line check of robots rules: the text is read from a file or downloaded, then parsed for
 * one user agent. Each remaining argument is printed as allowed or refused, followed by the crawl
 * delay, the parse errors, the time-window answers and the rules as JSON.
 */
import org.joda.time.DateTimeZone;

import tenx.common.webcrawl.robot.BaseParseState;
import tenx.common.webcrawl.robot.BasicDirectiveParser;
import tenx.common.webcrawl.robot.RobotsText;
import tenx.common.webcrawl.robot.directives.Directives;

/**
 * Usage: RobotsExample ROBOTS USER_AGENT URL...
 * ROBOTS is a robots.txt file, or a site URL starting with http that is downloaded.
 */
public class RobotsExample {

	public static void main(String[] args) throws Exception {
		if (args.length < 3) {
			System.err.println("usage: RobotsExample ROBOTS USER_AGENT URL...");
			System.exit(2);
		}
		// Any first argument starting with "http" is downloaded, so a local file whose name begins
		// that way would be fetched instead of read.
		RobotsText robots = args[0].startsWith("http") ? RobotsText.download(args[0])
				: RobotsText.readFromFile(args[0]);
		BaseParseState state = new BasicDirectiveParser("RobotsExample").setRobotsTxtFile(robots)
				.setUserAgent(args[1]).parse().getParseState();
		Directives rules = state.getDirecrtives();

		for (int i = 2; i < args.length; i++) {
			System.out.println((rules.isAllowed(args[i]) ? "allowed " : "refused ") + args[i]);
		}
		System.out.println("crawl delay: " + rules.getCrawlDelay());
		System.out.println("parse errors: " + state.getParseErrors());
		System.out.println("allowed to crawl now: " + rules.isAllowedToCrawlNow());
		System.out.println("next allowed time: " + rules.nextAllowedTime(DateTimeZone.UTC));
		System.out.println("json: " + rules.toJson());
	}
}
