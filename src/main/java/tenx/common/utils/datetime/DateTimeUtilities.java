/*
 * A single static helper around Joda-Time's zone lookup; the returned DateTime carries that zone,
 * so its fields read as local time there.
 */
package tenx.common.utils.datetime;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class DateTimeUtilities {

	/**
	 * Now in the zone with this id, such as "UTC"; an unknown id throws IllegalArgumentException.
	 */
	public static DateTime GetNowAsDateTime(String zoneId) {
		return DateTime.now(DateTimeZone.forID(zoneId));
	}

}
