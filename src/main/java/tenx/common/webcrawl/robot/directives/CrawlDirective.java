package tenx.common.webcrawl.robot.directives;

import tenx.common.utils.logs.Tracer;

/**
 * Path pattern in which '*' matches any run of characters and a trailing '$' anchors the end.
 * Without '$' the pattern only needs to match a prefix of the URL.
 */
public abstract class CrawlDirective extends BaseDirective implements ICrawl {
	
	private static final String CLASS_NAME = "CrawlDirective";
	private Tracer _t;
	
	public CrawlDirective(DirectiveKey key, String pattern, Boolean allow, String appName) {
		super(key, pattern, allow,appName);
		_value = pattern;
		_t = new Tracer(_appName, CLASS_NAME);
	}
	
	/**
	 * Pattern "/a*b$" matches "/axxb" but not "/axxbc". Pattern "/a" matches "/abc". A URL shorter
	 * than the pattern's literal part does not match.
	 */
	public boolean match(String url) throws Exception {
		String my_name = "match"; 
		try {
			
			// Matching runs on the decoded path plus query, never on scheme or host.
			url = getPath(url,true);
			int urlPos = 0;
			int patternPos = 0;
			int urlEnd = url.length();
			int patternEnd = _value.length();
			_t.debug(my_name, "PATTERN : " +_value);
			_t.debug(my_name, "URL : " +url);
			boolean containsEndChar = _value.endsWith("$");

			// Exclude the '$' so the character loops never compare it.
			if (containsEndChar)
				patternEnd--;

			// initial scan (first part of the pattern)
			while (patternPos < patternEnd && urlPos < urlEnd) {

				int wildcardPos = _value.indexOf('*', patternPos);

				if (wildcardPos == -1)
					wildcardPos = patternEnd;

				if (wildcardPos != patternPos) {

					// normal characters

					while (patternPos < wildcardPos && urlPos < urlEnd) {

						// just compare the characters

						if (url.charAt(urlPos++) != _value.charAt(patternPos++)) {

							return false;
						}
					}
				} else {

					// wildcard

					patternPos++;
					// A trailing '*' accepts whatever remains of the URL.
					if (patternPos >= patternEnd) // no next word
						return true;

					// find next normal word and check whether it matches

					int patternPieceEnd = _value.indexOf('*', patternPos);

					if (patternPieceEnd == -1)
						patternPieceEnd = patternEnd;

					boolean matched = false;
					int patternPieceLen = patternPieceEnd - patternPos;

					// With '$' the last piece must end the URL, so it is tried there alone.
					if (containsEndChar && patternPieceEnd == patternEnd)
						urlPos = Math.max(urlPos, urlEnd - patternPieceLen);

					// Slide the piece to its first occurrence. urlPos stays at the piece start so
					// the next literal pass consumes it.
					while (urlPos + patternPieceLen <= urlEnd && !matched) {

						// check if there is a match

						matched = true;
						for (int i = 0; i < patternPieceLen && matched; i++) {

							if (url.charAt(urlPos + i) != _value.charAt(patternPos + i)) {

								matched = false;
							}
						}

						if (!matched)
							urlPos++;
					}

					if (!matched) {
						return false; // no point in continuing
					}
				}
			}

			// A trailing '*' matches an empty rest of the URL.
			while (patternPos < patternEnd && _value.charAt(patternPos) == '*')
				patternPos++;

			// if pattern not processed fully -- this is a mismatch

			if (patternPos != patternEnd)
				return false;

			// if URL not processed fully and pattern ends with $ --
			// mismatch

			if (urlPos != urlEnd && containsEndChar)
				return false;
		} catch(Exception e) {
			_t.error(my_name, e);
			throw e;
		}

		return true;
	}
	 
	/**
	 * Fixed by the subclass: Permit gives true, Restrict gives false.
	 */
	@Override
	public boolean isAllowed() throws Exception {
		return _allow;
	}

}
