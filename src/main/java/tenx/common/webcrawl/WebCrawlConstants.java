/*
 * Shared string constants for crawl settings: key names for directive data, robots text and its
 * status code, and "UTC" as the default time zone.
 */
package tenx.common.webcrawl;

public class WebCrawlConstants {

	public static final String DIRECTIVE_INFO = "directiveInfo";
	public static final String ROBOTS_TXT = "robots-txt";
	public static final String ROBOTS_TXT_CODE = "robots-txt-code";
	public static final String DIRECTIVES = "directives";
	public static final String TIME_DIRECTIVES = "time-directives";
	public static final String DIRECTIVE = "directive";
	public static final String VALUE = "value";
	public static final String CRAWL_DELAY = "crawl-delay";
	public static final String DEFAULT_TIME_ZONE = "UTC";

}
