/*
 * Reads a directive set from JSON: a numeric crawl delay, an array of crawl directives and an
 * array of time directives, each entry holding a directive name and a textual value. The crawl
 * delay is checked and read on construction, so a document without it fails there. The two arrays
 * are read only when their getters are called, and each call builds fresh directive objects
 * through DirectiveFactory.
 */
package tenx.common.webcrawl.robot.directives;

import com.fasterxml.jackson.databind.JsonNode;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import tenx.common.json.BaseJson;
import tenx.common.utils.Snippets;
import tenx.common.webcrawl.WebCrawlConstants;

public class DirectiveInfoJson extends BaseJson {

	/**
	 * -1 until parseJson has read the document's value.
	 */
	private int _crawlDelay = -1;

	public DirectiveInfoJson(String json, String appName) throws Exception {
		super(json, appName);
		parseJson();
	}

	public void parseJson() throws Exception {
		String my_name = "parseJson";
		try {
			
			// path returns a missing node instead of null for an absent field, so the numeric
			// check below reports both an absent and a non-numeric delay.
			JsonNode cdNode = _root.path(WebCrawlConstants.CRAWL_DELAY);
			Snippets.ThrowIfNotNumericValueNode(cdNode, "crawl-delayis not found or numerical !");
			_crawlDelay = cdNode.asInt();

		} catch(Exception e) {
			_t.error(my_name, e);
			throw e;
		}
	}

	public int getCrawlDelay() {
		return _crawlDelay;
	}

	public List<TimeDirective> getTimeDirectives()
			throws InstantiationException, IllegalAccessException, IllegalArgumentException, InvocationTargetException, NoSuchMethodException, SecurityException {
		
		JsonNode arr = _root.path(WebCrawlConstants.TIME_DIRECTIVES);
		Snippets.ThrowIfNotArrayNode(arr, "time-directives is not an array node !");
		
		Iterator<JsonNode> itr = arr.iterator();
		List<TimeDirective> directives = new ArrayList<TimeDirective>();

		while (itr.hasNext()) {
			JsonNode dir = itr.next();
			JsonNode dirName = dir.path(WebCrawlConstants.DIRECTIVE);
			Snippets.ThrowIfNotTextualValueNode(dirName, "directiveis not found or textual !");
			// valueOf needs the exact enum constant name and throws IllegalArgumentException for
			// any other text.
			DirectiveKey key = DirectiveKey.valueOf(dirName.asText());
			JsonNode val = dir.path(WebCrawlConstants.VALUE);
			Snippets.ThrowIfNotTextualValueNode(val, "valueis not found or textual !");
			String value = val.asText();
			// The cast requires the key to map to a TimeDirective subclass; a crawl key such as
			// ALLOW here throws ClassCastException.
			TimeDirective bd = (TimeDirective) DirectiveFactory.getDirecrtive(key, value, _appName);
			directives.add(bd);
		}

		return directives;
	}

	public List<CrawlDirective> getCrawlDirectives()
			throws InstantiationException, IllegalAccessException, IllegalArgumentException, InvocationTargetException, NoSuchMethodException, SecurityException {
		
		JsonNode arr = _root.path(WebCrawlConstants.DIRECTIVES);
		Snippets.ThrowIfNotArrayNode(arr, "directives is not an array node !");
		Iterator<JsonNode> itr = arr.iterator();
		List<CrawlDirective> directives = new ArrayList<CrawlDirective>();

		while (itr.hasNext()) {
			JsonNode dir = itr.next();
			JsonNode dirName = dir.path(WebCrawlConstants.DIRECTIVE);
			Snippets.ThrowIfNotTextualValueNode(dirName, "directiveis not found or textual !");
			DirectiveKey key = DirectiveKey.valueOf(dirName.asText());
			JsonNode val = dir.path(WebCrawlConstants.VALUE);
			Snippets.ThrowIfNotTextualValueNode(val, "valueis not found or textual !");
			String value = val.asText();
			// Likewise only keys mapped to crawl directives fit here; VISIT_TIME yields a
			// VisitTimeDirective and fails the cast.
			CrawlDirective bd = (CrawlDirective) DirectiveFactory.getDirecrtive(key, value, _appName);
			directives.add(bd);
		}

		return directives;
	}

}
