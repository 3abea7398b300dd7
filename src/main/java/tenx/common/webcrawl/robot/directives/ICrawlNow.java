/*
 * Answers whether crawling is permitted at the current moment.
 */
package tenx.common.webcrawl.robot.directives;

public interface ICrawlNow {

	boolean isAllowedNow() throws Exception;
}
