/*
 * Directive kinds; isSpecial is true for exactly UNKNOWN and MISSING, and isPrefix returns false
 * for every constant, those two included.
 */
package tenx.common.webcrawl.robot.directives;

/**
 * Kinds of robots.txt lines. UNKNOWN and MISSING are tokenizer results, not line prefixes; the
 * others become prefixes through their names, so CRAWL_DELAY gives "crawl-delay".
 */
public enum DirectiveKey {

	USER_AGENT, ALLOW, DISALLOW, CRAWL_DELAY, REQUEST_RATE, VISIT_TIME, UNKNOWN, MISSING;

	public boolean isSpecial() {
		return this == UNKNOWN || this == MISSING;
	}

	/**
	 * A prefix key would need more word characters after its name; none of these does.
	 */
	public boolean isPrefix() {
		return false;
	}
}
