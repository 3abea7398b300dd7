/*
 * A path rule whose match permits crawling; DirectiveMap binds it to ALLOW.
 */
package tenx.common.webcrawl.robot.directives;

public class PermitDirective extends CrawlDirective {

	public PermitDirective(DirectiveKey key, String pattern, String appName) {
		super(key, pattern, true,appName);
	}
}
