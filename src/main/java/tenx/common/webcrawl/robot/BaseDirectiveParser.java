package tenx.common.webcrawl.robot;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tenx.common.utils.Snippets;
import tenx.common.utils.logs.Tracer;
import tenx.common.webcrawl.robot.directives.DirectiveKey;

/**
 * Base for robots.txt parsers. It maps lowercase line prefixes to directive keys and turns one
 * line into a token; subclasses hold the parse state.
 */
public abstract class BaseDirectiveParser {

	private static final String CLASS_NAME = "BaseDirectiveParser";
	/**
	 * Group 1 is everything after the colon, with spaces and tabs around the colon dropped, so ":
	 * /a" gives "/a".
	 */
	protected static final Pattern COLON_DIRECTIVE_DELIMITER = Pattern.compile("[ \t]*:[ \t]*(.*)");
	/**
	 * Fallback for values without a colon, such as " /a" left over from "disallow /a".
	 */
	protected static final Pattern BLANK_DIRECTIVE_DELIMITER = Pattern.compile("[ \t]+(.*)");
	protected static final Pattern SIMPLE_HTML_PATTERN = Pattern.compile("(?is)<(html|head|body)\\s*>");
	protected static final Pattern USER_AGENT_PATTERN = Pattern.compile("(?i)user-agent:");
	/**
	 * For prefix directives, skips the rest of the word up to a colon, space or tab, so group 1
	 * starts at the delimiter.
	 */
	protected static final Pattern DIRECTIVE_SUFFIX_PATTERN = Pattern.compile("[^: \t]+(.*)");
	private Map<String, DirectiveKey> _directivePrefixes = new HashMap<>();
	protected String _userAgent = "*";
	protected RobotsText _robotsTxt;
	private Tracer _trace;
	protected final String _appName;

	public BaseDirectiveParser(String appName) {

		Snippets.ThrowIfNullOrEmptyString(appName, "appName cannor be null or empty !");
		_appName = appName;

		initialize();

	}

	private void initialize() {

		// Initialise prefixes to directives mapping!
		for (DirectiveKey directive : DirectiveKey.values()) {
			if (!directive.isSpecial()) {
				// For example CRAWL_DELAY becomes "crawl-delay". Keys must be lowercase because
				// tokenize compares them against the lowercased line.
				String prefix = directive.name().toLowerCase(Locale.ROOT).replaceAll("_", "-");
				_directivePrefixes.put(prefix, directive);
			}
		}

		// Additional uniwanted prefixes from lenient webmasters!
		_directivePrefixes.put("useragent", DirectiveKey.USER_AGENT);
		_directivePrefixes.put("useg-agent", DirectiveKey.USER_AGENT);
		_directivePrefixes.put("ser-agent", DirectiveKey.USER_AGENT);
		_directivePrefixes.put("desallow", DirectiveKey.DISALLOW);
		_directivePrefixes.put("dissalow", DirectiveKey.DISALLOW);
		_directivePrefixes.put("dssalow", DirectiveKey.DISALLOW);
		_directivePrefixes.put("dsallow", DirectiveKey.DISALLOW);
		_directivePrefixes.put("crawl delay", DirectiveKey.CRAWL_DELAY);

		_trace = new Tracer(_appName, CLASS_NAME);

	}

	/***
	 * Can be used to add/override prefixes to the preloaded list!
	 * 
	 * @param map
	 * @throws Exception
	 */
	public void addAdditionalDirectivePrefixes(Map<String, DirectiveKey> map) throws Exception {

		final String my_name = "addAdditionalDirectivePrefixes";

		try {
			// Existing keys are overwritten. Keys that are not lowercase can never match a line.
			_directivePrefixes.putAll(map);
		} catch (Exception e) {
			_trace.error(my_name, e);
			throw e;
		}
	}

	/***
	 * Clears all state, can used to restart parsing from scratch!
	 * 
	 * @return
	 */
	public abstract BaseDirectiveParser newPrase();

	/***
	 * Sets current text file to parse!
	 * 
	 * @param roboTxt
	 * @return
	 * @throws Exception
	 */
	public BaseDirectiveParser setRobotsTxtFile(RobotsText roboTxt) throws Exception {
		final String my_name = "setRobotsTxtFile";

		try {
			Snippets.ThrowIfNull(roboTxt, "roboTxt cannot be null !");
			_robotsTxt = roboTxt;
			return this;
		} catch (Exception e) {
			_trace.error(my_name, e);
			throw e;
		}
	}

	/***
	 * Set user Agent which need to by parsed for. Default functionality, mark '*'
	 * based directives as active.
	 * 
	 * @param userAgent
	 * @return
	 * @throws Exception
	 */
	public BaseDirectiveParser setUserAgent(String userAgent) throws Exception {
		final String my_name = "setUserAgent";

		try {
			Snippets.ThrowIfNullOrEmptyString(userAgent, "userAgent cannot be null or empty !");
			_userAgent = userAgent;
			return this;
		} catch (Exception e) {
			_trace.error(my_name, e);
			throw e;
		}
	}

	/***
	 * Generates Robot token based of the line!
	 * 
	 * @param line
	 * @return
	 * @throws Exception
	 */
	protected RobotToken tokenize(String line) throws Exception {
		final String my_name = "tokenize";

		try {
			// The root locale keeps case mapping fixed, so prefix matching does not change with
			// the default locale.
			String lowerLine = line.toLowerCase(Locale.ROOT);
			// HashMap order is unspecified, so if two prefixes both match a line, either may win.
			for (String prefix : _directivePrefixes.keySet()) {
				int prefixLength = prefix.length();
				if (lowerLine.startsWith(prefix)) {
					DirectiveKey directive = _directivePrefixes.get(prefix);
					// Cut from the original line, not the lowercased one, so the value keeps its
					// case.
					String dataPortion = line.substring(prefixLength);
					if (directive.isPrefix()) {
						Matcher m = DIRECTIVE_SUFFIX_PATTERN.matcher(dataPortion);
						if (m.matches()) {
							dataPortion = m.group(1);
						} else {
							continue;
						}
					}
					Matcher m = COLON_DIRECTIVE_DELIMITER.matcher(dataPortion);
					if (!m.matches()) {
						m = BLANK_DIRECTIVE_DELIMITER.matcher(dataPortion);
					}
					// A prefix with no colon or blank after it, such as "disallowed", does not
					// match here, and the loop tries the other prefixes.
					if (m.matches()) {
						return new RobotToken(directive, m.group(1).trim());
					}
				}
			}

			// Special case
			Matcher m = COLON_DIRECTIVE_DELIMITER.matcher(lowerLine);
			if (m.find()) {
				return new RobotToken(DirectiveKey.UNKNOWN, line);
			}

			return new RobotToken(DirectiveKey.MISSING, line);
		} catch (Exception e) {
			_trace.error(my_name, e);
			throw e;
		}
	}

	/***
	 * Parses the robots.txt text content!
	 * 
	 * @throws Exception
	 */
	public abstract BaseDirectiveParser parse() throws Exception;

	/***
	 * After successful parsing, we will return the base state of the object!
	 * 
	 * @return
	 */
	public abstract BaseParseState getParseState();

}
