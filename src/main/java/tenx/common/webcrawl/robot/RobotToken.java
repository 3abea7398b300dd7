/*
 * Pairs a directive key with the text found for it, as returned by the parser's tokenize step and
 * read by its handlers.
 */
package tenx.common.webcrawl.robot;

import tenx.common.webcrawl.robot.directives.DirectiveKey;

public class RobotToken {

	private DirectiveKey _directiveKey;
	private String _data;

	public RobotToken(DirectiveKey directiveKey, String data) {
		_directiveKey = directiveKey;
		_data = data;
	}

	public DirectiveKey getDirective() {

		return _directiveKey;
	}

	public String getData() {

		return _data;
	}

}
