/*
 * Holds a directive's key, its text value and whether it allows, and gives subclasses a helper
 * that reduces a URL to its decoded path for pattern matching. toJson writes only key and value,
 * so the allow flag is rebuilt from the key when DirectiveFactory reads the directive back.
 */
package tenx.common.webcrawl.robot.directives;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.net.URL;
import java.net.URLDecoder;

import tenx.common.utils.Snippets;
import tenx.common.webcrawl.WebCrawlConstants;

public abstract class BaseDirective {

	protected DirectiveKey _directiveKey;
	protected String _value;
	protected boolean _allow;
	protected String _appName;

	public BaseDirective(DirectiveKey key, String value, Boolean allow, String appName) {
		Snippets.ThrowIfNull(key, "key cannot be null !");
		_directiveKey = key;
		// Unboxing here means a null allow throws NullPointerException.
		_allow = allow;
		_value = value;
		Snippets.ThrowIfNullOrEmptyString(appName, "appName cannot be null or empty!");
		_appName = appName;
	}

	public JsonNode toJson() {
		ObjectMapper map = new ObjectMapper();
		ObjectNode root = map.createObjectNode();

		root.put(WebCrawlConstants.DIRECTIVE, _directiveKey.toString());
		root.put(WebCrawlConstants.VALUE, _value);

		return root;
	}

	public String getVlaue() {
		return _value;
	}

	public DirectiveKey getDirectiveKey() {
		return _directiveKey;
	}

	protected String getPath(String url, boolean getWithQuery) {
		try {
			URL urlObj = new URL(url);
			String path = urlObj.getPath();
			String query = urlObj.getQuery();
			if (getWithQuery && query != null)
				path = path + "?" + query;

			if (path == null || path.equals(""))
				return "/";
			else
				return decodePath(path);
		} catch (Exception e) {
			return "/";
		}
	}

	/**
	 * Decodes the '%' escapes of a path or pattern. A '+' stays a '+', and a '%' that starts no
	 * escape stays as it is.
	 */
	public static String decodePath(String path) throws Exception {
		// Worked example: "a+b%2Fc%zz" becomes "a%2Bb%2Fc%25zz" and decodes to "a+b/c%zz".
		return URLDecoder.decode(path.replace("+", "%2B").replaceAll("%(?![0-9A-Fa-f]{2})", "%25"), "UTF-8");
	}

}
