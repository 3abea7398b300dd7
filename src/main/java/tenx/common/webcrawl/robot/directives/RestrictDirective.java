/*
 * A path rule whose match forbids crawling; DirectiveMap binds it to DISALLOW.
 */
package tenx.common.webcrawl.robot.directives;

public class RestrictDirective extends CrawlDirective {

	public RestrictDirective(DirectiveKey key, String pattern, String appName) {
		super(key, pattern, false,appName);
	}
}
