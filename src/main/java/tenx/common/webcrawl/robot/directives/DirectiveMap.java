/*
 * Fixed table from directive key to the class DirectiveFactory instantiates: ALLOW and DISALLOW
 * map to path rules, VISIT_TIME to a time window, and any key not put here has no class.
 */
package tenx.common.webcrawl.robot.directives;

import java.util.HashMap;

public class DirectiveMap {

	public static final HashMap<DirectiveKey, Class<? extends BaseDirective>> DEFAULT_DIRECTIVE_MAP;

	static {
		DEFAULT_DIRECTIVE_MAP = new HashMap<DirectiveKey, Class<? extends BaseDirective>>();

		DEFAULT_DIRECTIVE_MAP.put(DirectiveKey.ALLOW, PermitDirective.class);
		DEFAULT_DIRECTIVE_MAP.put(DirectiveKey.DISALLOW, RestrictDirective.class);
		DEFAULT_DIRECTIVE_MAP.put(DirectiveKey.VISIT_TIME, VisitTimeDirective.class);
	}
}
