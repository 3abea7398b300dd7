/*
 * Tests Directives and time rules directly, plus JSON round trips and the factory. The window
 * cases build instants from today's UTC start of day so they hold at any hour, and only the
 * now-based checks guard against midnight.
 */
package tenx.common.webcrawl.robot.directives;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Test;

import tenx.common.webcrawl.robot.BaseParseState;
import tenx.common.webcrawl.robot.BasicDirectiveParser;
import tenx.common.webcrawl.robot.RobotsText;

public class DirectivesTest {

	static final String APP = "test";

	static BaseParseState parse(String robots) throws Exception {
		return new BasicDirectiveParser(APP).setRobotsTxtFile(new RobotsText(robots)).parse().getParseState();
	}

	/**
	 * Reads the time rules back through the JSON form and lists their raw values, for example
	 * [0130-0545].
	 */
	static String timeRules(Directives d) throws Exception {
		return d.toJson().getTimeDirectives().stream().map(BaseDirective::getVlaue).toList().toString();
	}

	@Test
	public void nextAllowedTimeFromWindow() throws Exception {
		VisitTimeDirective v = new VisitTimeDirective(DirectiveKey.VISIT_TIME, "0130-0545", APP);
		DateTime today = DateTime.now(DateTimeZone.UTC).withTimeAtStartOfDay();
		DateTime start = today.withTime(1, 30, 0, 0);
		// In 0130-0545, 00:10:42 waits for today's 01:30, 02:00:05 is inside and comes back
		// unchanged, and 06:00:42 waits for tomorrow's 01:30.
		assertEquals(start, v.nextAllowedTimeFrom(today.withTime(0, 10, 42, 0)));
		DateTime inside = today.withTime(2, 0, 5, 0);
		assertEquals(inside, v.nextAllowedTimeFrom(inside));
		assertEquals(start.plusDays(1), v.nextAllowedTimeFrom(today.withTime(6, 0, 42, 0)));

		// A start later than the end wraps past midnight: 23:00 and 02:00 are inside 2200-0400,
		// and 10:00 waits until 22:00 the same day.
		VisitTimeDirective night = new VisitTimeDirective(DirectiveKey.VISIT_TIME, "2200-0400", APP);
		DateTime late = today.withTime(23, 0, 0, 0);
		assertEquals(late, night.nextAllowedTimeFrom(late));
		DateTime early = today.withTime(2, 0, 0, 0);
		assertEquals(early, night.nextAllowedTimeFrom(early));
		assertEquals(today.withTime(22, 0, 0, 0), night.nextAllowedTimeFrom(today.withTime(10, 0, 0, 0)));
	}

	@Test
	public void crawlNowAndNextAllowedTime() throws Exception {
		Directives none = new Directives(Directives.DirectivesMode.ALLOW_SOME, APP);
		assertTrue(none.isAllowedToCrawlNow());
		// With no time rules crawling is allowed now, yet no next time is given.
		assertNull(none.nextAllowedTime(DateTimeZone.UTC));

		DateTime before = DateTime.now(DateTimeZone.UTC);
		// From 23:58 UTC on the rest is skipped, since 0000-2359 leaves the last minute of the day
		// uncovered and the checks might cross into it.
		assumeTrue(before.getMinuteOfDay() < 23 * 60 + 58);
		Directives all = new Directives(List.of(new VisitTimeDirective(DirectiveKey.VISIT_TIME, "0000-2359", APP)), -1, APP);
		assertTrue(all.isAllowedToCrawlNow());
		DateTimeZone paris = DateTimeZone.forID("Europe/Paris");
		// The answer comes in the zone passed in and, inside a window, equals the current moment,
		// so it lies between the test start and now.
		DateTime next = all.nextAllowedTime(paris);
		assertEquals(paris, next.getZone());
		assertFalse(next.isBefore(before));
		assertFalse(next.isAfterNow());

		// 0001-0000 wraps and covers all but the first minute of the day, hence the guard.
		assumeTrue(before.getMinuteOfDay() > 1);
		assertTrue(new VisitTimeDirective(DirectiveKey.VISIT_TIME, "0001-0000", APP).isAllowedNow());
	}

	@Test
	public void defaultTimeDirectives() throws Exception {
		List<TimeDirective> defaults = List.of(new VisitTimeDirective(DirectiveKey.VISIT_TIME, "0000-0600", APP));
		Directives kept = new Directives(List.of(new VisitTimeDirective(DirectiveKey.VISIT_TIME, "0100-0200", APP)), -1, APP);
		// Defaults are added only when no time rule exists, so the existing 0100-0200 is kept.
		kept.addDefaultTimeDirectives(defaults);
		assertEquals("[0100-0200]", timeRules(kept));

		Directives empty = new Directives(Directives.DirectivesMode.ALLOW_ALL, APP);
		empty.addDefaultTimeDirectives(defaults);
		assertEquals("[0000-0600]", timeRules(empty));
	}

	@Test
	public void malformedVisitTime() throws Exception {
		// Direct construction throws on a single time or on hours past 23. The parser instead
		// records such a value as a parse error keyed by it and still keeps the later valid
		// window.
		assertThrows(IllegalArgumentException.class, () -> new VisitTimeDirective(DirectiveKey.VISIT_TIME, "0130", APP));
		assertThrows(IllegalArgumentException.class, () -> new VisitTimeDirective(DirectiveKey.VISIT_TIME, "2500-2600", APP));

		BaseParseState state = parse("User-agent: *\nVisit-time: 2500-2600\nVisit-time: 0130-0545\n");
		assertTrue(state.getParseErrors().containsKey("2500-2600"));
		assertEquals("[0130-0545]", timeRules(state.getDirecrtives()));
	}

	@Test
	public void rulesSurviveJson() throws Exception {
		Directives parsed = parse("User-agent: *\nAllow: /a/ok\nDisallow: /a\nCrawl-delay: 4\nVisit-time: 0130-0545\n")
				.getDirecrtives();
		String text = parsed.toJson().toString();
		Directives read = new Directives(new DirectiveInfoJson(text, APP), APP);
		assertEquals(4, read.getCrawlDelay());
		assertTrue(read.isAllowed("http://h/a/ok"));
		assertFalse(read.isAllowed("http://h/a/b"));
		assertEquals("[0130-0545]", timeRules(read));
		// Text written, read back and written again must be identical.
		assertEquals(text, read.toJson().toString());
	}

	@Test
	public void factoryAndBadJson() throws Exception {
		assertTrue(DirectiveFactory.getDirecrtive(DirectiveKey.DISALLOW, "/a", APP) instanceof RestrictDirective);
		assertTrue(DirectiveFactory.getDirecrtive(DirectiveKey.VISIT_TIME, "0100-0200", APP) instanceof VisitTimeDirective);
		assertThrows(IllegalArgumentException.class, () -> DirectiveFactory.getDirecrtive(DirectiveKey.USER_AGENT, "x", APP));

		// A text with only a directives array is refused by DirectiveInfoJson itself; a directives
		// object passes that step and is refused only when Directives is built.
		assertThrows(IllegalArgumentException.class, () -> new DirectiveInfoJson("{\"directives\":[]}", APP));
		DirectiveInfoJson noArray = new DirectiveInfoJson(
				"{\"crawl-delay\":1,\"directives\":{},\"time-directives\":[]}", APP);
		assertThrows(IllegalArgumentException.class, () -> new Directives(noArray, APP));
	}
}
