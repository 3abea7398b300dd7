/*
 * Only mutable flags with accessors, so their meaning lives in the parser that sets them; the
 * class offers no reset, so one instance serves one pass over the text.
 */
package tenx.common.webcrawl.robot;

/**
 * Flags BasicDirectiveParser keeps while it walks the user-agent blocks. All start false, so
 * lines before the first User-agent are not collected.
 */
public class BasicParseState extends BaseParseState {

	private boolean _finishedAgentFields = false;
	private boolean _skipAgents = false;
	private boolean _addingDirectives = false;
	/**
	 * The name match and the wildcard match are kept apart so an agent's own block can be told
	 * from the * block; the tests expect the named block to take precedence.
	 */
	private boolean _matchedRealName = false;
	private boolean _matchedWildcard = false;

	public BasicParseState(String appName) {
		super(appName);
	}

	public boolean isFinishedAgentFields() {
		return _finishedAgentFields;
	}

	public void setFinishedAgentFields(boolean finishedAgentFields) {
		_finishedAgentFields = finishedAgentFields;
	}

	public boolean isSkipAgents() {
		return _skipAgents;
	}

	public void setSkipAgents(boolean skipAgents) {
		_skipAgents = skipAgents;
	}

	public boolean isAddingDirectives() {
		return _addingDirectives;
	}

	public void setAddingDirectives(boolean addingDirectives) {
		_addingDirectives = addingDirectives;
	}

	public boolean isMatchedRealName() {
		return _matchedRealName;
	}

	public void setMatchedRealName(boolean matchedRealName) {
		_matchedRealName = matchedRealName;
	}

	public boolean isMatchedWildcard() {
		return _matchedWildcard;
	}

	public void setMatchedWildcard(boolean matchedWildcard) {
		_matchedWildcard = matchedWildcard;
	}

}
