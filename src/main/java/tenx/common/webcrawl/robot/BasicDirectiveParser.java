package tenx.common.webcrawl.robot;

import java.net.URLDecoder;
import java.util.Locale;
import java.util.StringTokenizer;

import tenx.common.utils.logs.Tracer;
import tenx.common.webcrawl.robot.directives.BaseDirective;
import tenx.common.webcrawl.robot.directives.Directives;
import tenx.common.webcrawl.robot.directives.PermitDirective;
import tenx.common.webcrawl.robot.directives.RestrictDirective;
import tenx.common.webcrawl.robot.directives.VisitTimeDirective;

/**
 * Collects only the user-agent block matching _userAgent. A block naming it wins over the "*"
 * block, and directives from any other block are ignored.
 */
public class BasicDirectiveParser extends BaseDirectiveParser {

	private static final String CLASS_NAME = "BasicDirectiveParser";
	/**
	 * Field initialisers run after the super constructor, so _appName is already set here.
	 */
	private BasicParseState _state = new BasicParseState(_appName);
	private Tracer _t;

	public BasicDirectiveParser(String appName) {
		super(appName);
		_t = new Tracer(_appName, CLASS_NAME);
	}

	@Override
	public BaseDirectiveParser newPrase() {

		String my_name = "newPrase";

		_t.debug(my_name, "Clearing all state....");

		_robotsTxt = null;
		_userAgent = "*";
		_state = new BasicParseState(_appName);

		_t.debug(my_name, "Cleared !!!");

		return this;

	}

	@Override
	public BaseDirectiveParser parse() throws Exception {

		String my_name = "parse";

		try {
			// setRobotsTxtFile must be called first; with no file set, this throws, and the
			// exception is logged and rethrown.
			_state.setRobotsTxtContent(_robotsTxt);
			int httpStatusCode = _robotsTxt.getResponseCode();
			String content = _robotsTxt.getContent();
			_t.debug(my_name, "Robots text download response status : " + httpStatusCode);
			_t.debug(my_name, "Robots text content : " + content);

			// 3xx leads to ALLOW_NONE. 4xx keeps the default ALLOW_SOME with no directives, so
			// everything is allowed. Other codes, including 5xx, are parsed as text.
			if (httpStatusCode >= 300 && httpStatusCode < 400) {
				// We should see no robots text for a redirect, so disallow access on this site.
				_t.debug(my_name, "Setting directive mode to  ALLOW_NONE");
				_state.setDirectivesMode(Directives.DirectivesMode.ALLOW_NONE);
				return this;
			} else if (httpStatusCode >= 400 && httpStatusCode < 500) {
				_t.debug(my_name, "Response code : " + httpStatusCode + ", assuming no robots text file found !!");
				_t.debug(my_name, "Assuming no directives for crawling !!!");
				// We'll allow all paths in the default state (no disallow statements)
				return this;
			} else if (SIMPLE_HTML_PATTERN.matcher(content).find() && !USER_AGENT_PATTERN.matcher(content).find()) {
				_t.debug(my_name, "Found some random html content in robots text file !!!");
				_t.debug(my_name, "Assuming no directives for crawling !!!");
				return this;
			}

			// Splits on CR, LF, NEL and the Unicode line and paragraph separators; empty lines
			// yield no token.
			StringTokenizer lineParser = new StringTokenizer(content, "\n\r\u0085\u2028\u2029");

			// Main parsing below!
			while (lineParser.hasMoreTokens()) {
				String line = lineParser.nextToken();
				_t.debug(my_name, "Prasing the line : " + line);
				// Everything from the first '#' is dropped, including a '#' inside a path.
				int hashPos = line.indexOf("#");
				if (hashPos >= 0) {
					line = line.substring(0, hashPos);
				}
				line = line.trim();

				if (line.length() == 0) {
					continue;
				}

				RobotToken token = tokenize(line);
				_t.debug(my_name, "Directive key found  : " + token.getDirective());

				switch (token.getDirective()) {
				case USER_AGENT:
					handleUserAgent(token);
					break;
				case DISALLOW:
					handleDisallow(token);
					break;
				case ALLOW:
					handleAllow(token);
					break;
				case UNKNOWN:
					// Like a directive, an unrecognised line ends the current run of user-agent
					// lines.
					_state.setFinishedAgentFields(true);
					_state.addPraseError(token.getData(), "Unknown directive !!!");
					break;
				case MISSING:
					_state.setFinishedAgentFields(true);
					_state.addPraseError(token.getData(), "Unknown line !!!");
					break;
				case CRAWL_DELAY:
					handleCrawlDelay(token);
					break;
				case REQUEST_RATE:
					handleRequestRate(token);
					break;
				case VISIT_TIME:
					handleVisitTime(token);
					break;
				default:
					break;
				}

			}

		} catch (Exception e) {

			_t.error(my_name, e);
			throw e;
		}

		return this;

	}

	private void handleVisitTime(RobotToken token) throws Exception {
		String my_name = "handleVisitTime";
		String value = null;

		try {
			// Every handler follows the same order: return once the matched block has ended, mark
			// the user-agent run as finished, then record only while inside a matching block.
			if (_state.isSkipAgents()) {
				return;
			}

			// Hit a directive; can move to next agent block
			_state.setFinishedAgentFields(true);

			if (!_state.isAddingDirectives()) {
				return;
			}
			value = token.getData();
			// A malformed '%' escape throws and is recorded as a parse error here.
			value = URLDecoder.decode(value, "UTF-8");
			BaseDirective d = new VisitTimeDirective(token.getDirective(), value, _appName);
			_state.addDirective(d);
		} catch (Exception e) {
			_t.error(my_name, e);

			// A null value means the failure came before the data was read, so it is rethrown.
			if (value == null) {
				throw e;
			} else {
				_state.addPraseError(value, "Failed to parse vist time vlaue ");
			}

		}

	}

	private void handleRequestRate(RobotToken token) throws Exception {
		String my_name = "handleRequestRate";
		String data = null;
		try {
			if (_state.isSkipAgents()) {
				return;
			}

			// Hit a directive; can move to next agent block
			_state.setFinishedAgentFields(true);

			if (!_state.isAddingDirectives()) {
				return;
			}

			data = token.getData();
			// For example "1/10" sets a delay of 10 and ignores the first number. "1/10m" fails
			// parseInt and is stored as a parse error.
			String[] splits = data.split("/");
			if (splits.length != 2) {

				_state.addPraseError(data, "Invalid fromat !");
				return;
			}
			int secs = Integer.parseInt(splits[1]);
			_state.setCrawlDelay(secs);
		} catch (Exception e) {
			_t.error(my_name, e);

			if (data == null) {
				throw e;
			} else {
				_state.addPraseError(data, e.getMessage());
			}

		}

	}

	private void handleCrawlDelay(RobotToken token) throws Exception {
		String my_name = "handleCrawlDelay";
		String data = null;
		try {
			if (_state.isSkipAgents()) {
				return;
			}

			// Hit a directive; can move to next agent block
			_state.setFinishedAgentFields(true);

			if (!_state.isAddingDirectives()) {
				return;
			}
			data = token.getData();
			// An empty value leaves the delay unchanged.
			if (data.length() > 0) {
				int delay = 0;
				if (data.indexOf('.') != -1) {
					// Fractions are truncated, so "2.9" becomes 2.
					delay = (int) Double.parseDouble(data);
				} else {
					delay = Integer.parseInt(data);
				}

				_state.setCrawlDelay(delay);
			}
		} catch (Exception e) {
			_t.error(my_name, e);

			if (data == null) {
				throw e;
			} else {
				_state.addPraseError(data, e.getMessage());
			}

		}

	}

	private void handleAllow(RobotToken token) throws Exception {
		String my_name = "handleAllow";

		try {

			if (_state.isSkipAgents()) {
				return;
			}

			// Hit a directive; can move to next agent block
			_state.setFinishedAgentFields(true);

			if (!_state.isAddingDirectives()) {
				return;
			}

			String path = token.getData();
			path = BaseDirective.decodePath(path);
			if (path.length() == 0) {
				// An empty allow permits everything, so drop the collected directives.
				_t.info(my_name, "FOUND 'allow:<EMPTY>(allow all)', clearing all directives....");
				_state.clearAllDirectives();

			} else {
				BaseDirective d = new PermitDirective(token.getDirective(), path, _appName);
				_state.addDirective(d);
			}

		} catch (Exception e) {
			_t.error(my_name, e);
			throw e;
		}

	}

	private void handleDisallow(RobotToken token) throws Exception {
		String my_name = "handleDisallow";

		try {
			if (_state.isSkipAgents()) {
				return;
			}

			// Hit a directive; can move to next agent block
			_state.setFinishedAgentFields(true);

			if (!_state.isAddingDirectives()) {
				return;
			}

			String path = token.getData();
			path = BaseDirective.decodePath(path);
			if (path.length() == 0) {
				// An empty disallow permits everything, so drop the collected directives.
				_t.info(my_name, "FOUND 'disallow:<EMPTY>(allow all)', clearing all directives....");
				_state.clearAllDirectives();

			} else {
				BaseDirective d = new RestrictDirective(token.getDirective(), path, _appName);
				_state.addDirective(d);
			}
		} catch (Exception e) {
			_t.error(my_name, e);
			throw e;
		}

	}

	private void handleUserAgent(RobotToken token) throws Exception {
		String my_name = "handleUserAgent";

		try {
			// Once a real name has matched, the first user-agent line after a directive sets skip,
			// and every later handler returns early.
			if (_state.isMatchedRealName()) {
				// We've already seen a match, so we can move on.
				if (_state.isFinishedAgentFields()) {
					_state.setSkipAgents(true);
				}
				return;
			}

			// A user-agent line after directives starts a new block; nothing is collected until
			// this block matches.
			if (_state.isFinishedAgentFields()) {
				// starting a new section
				_state.setFinishedAgentFields(false);
				_state.setAddingDirectives(false);
			}

			// Agent names and the words of _userAgent are compared lowercased. A match means an
			// agent name is a prefix of a word, e.g. "googlebot" matches "googlebot/2.1".
			String[] targetNameSplits = _userAgent.trim().toLowerCase(Locale.ROOT).split(" ");
			String[] agentNames = token.getData().split("[ \t,]");
			for (String agentName : agentNames) {
				agentName = agentName.trim().toLowerCase(Locale.ROOT);
				if (agentName.isEmpty()) {
					continue;
				} else if (agentName.equals("*") && !_state.isMatchedWildcard()) {
					_state.setMatchedWildcard(true);
					_state.setAddingDirectives(true);
				} else {
					for (String targetName : targetNameSplits) {
						if (targetName.startsWith(agentName)) {
							_state.setMatchedRealName(true);
							_state.setAddingDirectives(true);

							// If we previously hit a wildcard block, we need to clear all of those directives
							// and its delay since the real name approach should always take precedence.
							_t.debug(my_name,
									"FOUND mentioned  user agent, clearing all directives in case we previously hit a '*' agent ");
							_state.clearAllDirectives();
							_state.setCrawlDelay(-1);
							break;
						}
					}
				}

			}

		} catch (Exception e) {
			_t.error(my_name, e);
			throw e;
		}

	}

	@Override
	public BaseParseState getParseState() {
		// Returns this parser's own state object, now locked; adding to it again throws until
		// newPrase replaces it.
		return _state.lock();
	}

}
