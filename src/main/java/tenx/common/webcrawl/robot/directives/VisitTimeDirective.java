/*
 * Parses the hhmm-hhmm value into start and end times on the current UTC day and checks instants
 * against that window. The value is parsed in the constructor, so a malformed one fails at
 * construction. It is parsed again on each check so that the times follow the current day.
 */
package tenx.common.webcrawl.robot.directives;

import org.joda.time.DateTime;

import tenx.common.utils.Snippets;
import tenx.common.utils.datetime.DateTimeUtilities;
import tenx.common.utils.logs.Tracer;

/**
 * Value "hhmm-hhmm" in UTC. For example, "0130-0545" allows 01:30 to 05:45 of the current UTC day.
 * An end before the start, as in "2200-0400", spans midnight: from 22:00 and until 04:00.
 */
public class VisitTimeDirective extends TimeDirective {

	private static final String CLASS_NAME = "VisitTimeDirective";
	/**
	 * Both are rebuilt by every isAllowedNow and nextAllowedTimeFrom call.
	 */
	private DateTime _crawlStartTime = null;
	private DateTime _crawlEndTime = null;
	/**
	 * Field initializers run after the super constructor, so _appName is already set here.
	 */
	private Tracer _t = new Tracer(_appName, CLASS_NAME);

	public VisitTimeDirective(DirectiveKey key, String value, String appName) throws Exception {
		super(key, value, appName);
		generateTimeRange();
	}

	// hhmm-hhmm
	private void generateTimeRange() throws Exception {

		String my_name = "generateTimeRange";
		try {
			String splits[] = _value.split("-");

			if (splits.length != 2)
				throw new IllegalArgumentException("Value : " + _value + " is not expected format(hhmm-hhmmm) !!");

			_crawlStartTime = getTimeStamp(splits[0]);
			_crawlEndTime = getTimeStamp(splits[1]);

		} catch (Exception e) {
			_t.error(my_name, e);
			throw e;
		}
	}

	private DateTime getTimeStamp(String timeText) throws Exception {

		String my_name = "getTimeStamp";
		try {

			// "0545" gives 545, then 45 minutes and 5 hours; a non-number throws
			// NumberFormatException, and an hour over 23 or minutes over 59, as in "2400" or
			// "0175", make Joda throw.
			int digit = Integer.parseInt(timeText);
			int mins = digit % 100;
			int hrs = digit / 100;
			DateTime d = DateTimeUtilities.GetNowAsDateTime("UTC").withTimeAtStartOfDay();
			d = d.withHourOfDay(hrs);
			d = d.withMinuteOfHour(mins);

			return d;
		} catch (Exception e) {
			_t.error(my_name, e);
			throw e;
		}
	}

	@Override
	public boolean isAllowedNow() throws Exception {

		String my_name = "isAllowedNow";

		try {

			generateTimeRange();

			if (Snippets.IsNull(_crawlStartTime) || Snippets.IsNull(_crawlEndTime))
				return true;

			DateTime now = DateTimeUtilities.GetNowAsDateTime("UTC");

			return isInWindow(now);

		} catch (Exception e) {
			_t.error(my_name, e);
			throw e;
		}

	}

	/**
	 * Both ends are exclusive, so exactly 01:30:00.000 is outside "0130-0545". When the end is
	 * before the start, the window spans midnight.
	 */
	private boolean isInWindow(DateTime d) {
		// For "2200-0400", 23:00 is after the start and 03:00 is before the end, so both count,
		// while 12:00 does not.
		if (_crawlEndTime.isBefore(_crawlStartTime))
			return d.isAfter(_crawlStartTime) || d.isBefore(_crawlEndTime);
		return d.isAfter(_crawlStartTime) && d.isBefore(_crawlEndTime);
	}

	@Override
	public DateTime nextAllowedTimeFrom(DateTime d) throws Exception {

		String my_name = "nextAllowedTimeFrom";

		try {

			DateTime next = null;
			String splits[] = _value.split("-");

			if (splits.length != 2) {
				String err = "Invalid value found in visit time directive...value : " + _value;
				_t.error(my_name, err);
				throw new IllegalArgumentException(err);
			}

			_crawlStartTime = getTimeStamp(splits[0]);
			_crawlEndTime = getTimeStamp(splits[1]);

			if (Snippets.IsNull(_crawlStartTime) || Snippets.IsNull(_crawlEndTime))
				return d;

			// isInWindow excludes the start itself, so without this check an exact start would be
			// pushed to the next day.
			if (d.equals(_crawlStartTime))
				return d;
			else if (!isInWindow(d)) {

				// For "0130-0545", 00:00 gives 01:30 the same day, 06:00 gives 01:30 the next day,
				// and 03:00, being inside, is returned as is.
				if (_crawlStartTime.isAfter(d))
					next = _crawlStartTime;
				else
					next = _crawlStartTime.plusDays(1);
			} else
				next = d;

			return next;
		} catch (Exception e) {
			_t.error(my_name, e);
			throw e;
		}
	}
}
