/*
 * Base for objects built from JSON text: the constructor refuses null or empty arguments, names
 * its Tracer after the concrete subclass, and parses the text once into _root, so malformed JSON
 * throws before any instance exists and toString() writes the parsed tree back out.
 */
package tenx.common.json;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import tenx.common.utils.Snippets;
import tenx.common.utils.logs.Tracer;

/**
 * A JSON text parsed into _root; toString() gives the text back, so it can be stored and read
 * again.
 */
public abstract class BaseJson {

	protected final JsonNode _root;
	protected final String _appName;
	protected final Tracer _t;

	public BaseJson(String json, String appName) throws Exception {
		Snippets.ThrowIfNullOrEmptyString(json, "json cannot be null or empty !");
		Snippets.ThrowIfNullOrEmptyString(appName, "appName cannot be null or empty !");
		_appName = appName;
		_t = new Tracer(_appName, getClass().getSimpleName());
		_root = new ObjectMapper().readTree(json);
	}

	@Override
	public String toString() {
		return _root.toString();
	}

}
