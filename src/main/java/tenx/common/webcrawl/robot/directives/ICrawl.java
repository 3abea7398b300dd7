/*
 * Answers whether a matched path rule permits crawling.
 */
package tenx.common.webcrawl.robot.directives;

public interface ICrawl {

	boolean isAllowed() throws Exception;
}
