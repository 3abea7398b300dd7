/*
 * Time rule, always built with allow true, that reports the next permitted moment from a given
 * time.
 */
package tenx.common.webcrawl.robot.directives;

import org.joda.time.DateTime;

public abstract class TimeDirective extends BaseDirective implements ICrawlNow {

	public TimeDirective(DirectiveKey key, String value, String appName) {
		super(key, value, true,appName);
	}

	public abstract DateTime nextAllowedTimeFrom(DateTime d) throws Exception;
}
