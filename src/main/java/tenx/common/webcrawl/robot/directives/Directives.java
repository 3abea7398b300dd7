/*
 * Holds a site's directive set: ordered path rules deciding whether a URL may be crawled,
 * time-window rules deciding when, and a crawl delay. It is built from a fixed mode with empty
 * lists, from a mixed list sorted by type, or from DirectiveInfoJson, and toJson turns it back
 * into that form. Only ALLOW_SOME consults the path rules, while the time checks look at every
 * time rule whatever the mode.
 */
package tenx.common.webcrawl.robot.directives;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import tenx.common.utils.Snippets;
import tenx.common.utils.datetime.DateTimeUtilities;
import tenx.common.utils.logs.Tracer;
import tenx.common.webcrawl.WebCrawlConstants;

public class Directives {
	
	private static final String CLASS_NAME = "Directives";
	private List<CrawlDirective> _crawlDirectives;
	private List<TimeDirective> _timeDirectives;
	/**
	 * Stays -1 unless a constructor sets it; the mode-only constructor leaves it at -1.
	 */
	private int _crawlDelay = -1;
	private DirectivesMode _mode;
	private Tracer _t;
	private final String _appName;
	
	public enum DirectivesMode {
		ALLOW_ALL, ALLOW_NONE, ALLOW_SOME;
	}
	public Directives(DirectivesMode mode, String appName) {
		Snippets.ThrowIfNull(mode, "mode cannot be null");
		Snippets.ThrowIfNullOrEmptyString(appName, "appName cannot b e null or empty !");
		_appName = appName;
		_mode = mode;
		_crawlDirectives = new ArrayList<CrawlDirective>();
		_timeDirectives = new ArrayList<TimeDirective>();
		_t = new Tracer(_appName, CLASS_NAME);
	}
	
	/**
	 * Always ALLOW_SOME; a directive that is neither a crawl nor a time directive makes
	 * construction fail.
	 */
	public Directives(List<BaseDirective> directives, int crawlDelay, String appName) throws Exception {
		Snippets.ThrowIfNull(directives, "directives cannot be null !");
		_crawlDelay = crawlDelay;
		Snippets.ThrowIfNullOrEmptyString(appName, "appName cannot b e null or empty !");
		_appName = appName;
		_t = new Tracer(_appName, CLASS_NAME);
		_mode = DirectivesMode.ALLOW_SOME;
		_crawlDirectives = new ArrayList<CrawlDirective>();
		_timeDirectives = new ArrayList<TimeDirective>();
		addDirectives(directives);
	}

	public Directives(DirectiveInfoJson directiveJson, String appName) throws Exception {
		Snippets.ThrowIfNull(directiveJson, "directiveJson cannot be null !");
		Snippets.ThrowIfNullOrEmptyString(appName, "appName cannot be null or empty !");
		_appName = appName;
		_t = new Tracer(_appName, CLASS_NAME);
		_crawlDirectives = new ArrayList<CrawlDirective>();
		_timeDirectives = directiveJson.getTimeDirectives();
		List<CrawlDirective> crawlDirs = directiveJson.getCrawlDirectives();

		// One ALLOW or DISALLOW with an empty value discards all crawl rules, whether already
		// added or later, so the list ends empty and isAllowed then permits every URL.
		for (CrawlDirective c : crawlDirs) {
			if ((c.getDirectiveKey().equals(DirectiveKey.ALLOW) || c.getDirectiveKey().equals(DirectiveKey.DISALLOW))
					&& Snippets.IsStringNullOrEmpty(c.getVlaue())) {
				_crawlDirectives.clear();
				break;
			} else
				_crawlDirectives.add(c);
		}

		_crawlDelay = directiveJson.getCrawlDelay();
		_mode = DirectivesMode.ALLOW_SOME;
	}

	private void addDirectives(List<BaseDirective> directives) throws Exception {
		String my_name = "addDirectives";
		try {
			for (BaseDirective bd : directives) {
				if (bd instanceof CrawlDirective)
					_crawlDirectives.add((CrawlDirective) bd);
				else if (bd instanceof TimeDirective)
					_timeDirectives.add((TimeDirective) bd);
				else {
					throw new IllegalArgumentException("Unsupported directive type found !");
				}
			}
		} catch(Exception e) {
			_t.error(my_name, e);
			throw e;
		}
	}

	public int getCrawlDelay() {
		return _crawlDelay;
	}

	/**
	 * The first rule in list order whose pattern matches decides, so an earlier DISALLOW of "/a"
	 * overrides a later ALLOW of "/a/b"; no match, or no rules, means allowed.
	 */
	public boolean isAllowed(String url) throws Exception {
		
		String my_name = "isAllowed";
		try {
			if (_mode.equals(DirectivesMode.ALLOW_NONE))
				return false;
			else if (_mode.equals(DirectivesMode.ALLOW_ALL))
				return true;
			else {
				for (CrawlDirective c : _crawlDirectives) {
					if (c.match(url)) {
						return c.isAllowed();
					}
				}
			}
		} catch(Exception e) {
			_t.error(my_name, e);
			throw e;
		}

		return true; // if no match allowed
	}
	
	/**
	 * Asks each time rule for its next allowed moment after the current UTC time and keeps the
	 * earliest, shown in timeZone; with no time rules it returns null.
	 */
	public DateTime nextAllowedTime(DateTimeZone timeZone) throws Exception {
		String my_name = "nextAllowedTime";
		try {
			Snippets.ThrowIfNull(timeZone, "timeZone cannot be null !");
			DateTime now = DateTimeUtilities.GetNowAsDateTime("UTC");
			DateTime next = null;
	
			for (TimeDirective t : _timeDirectives) {
				DateTime d = t.nextAllowedTimeFrom(now);
				
				if (next == null)
					next = d;
				else if (d.isBefore(next))
					next = d;
			}
	
			if (next != null)
				next = next.toDateTime(timeZone);
			
			return next;
		} catch(Exception e) {
			_t.error(my_name, e);
			throw e;
		}
	}
	
	/**
	 * Crawling is allowed now only if every time rule allows it; with no time rules it is allowed.
	 */
	public boolean isAllowedToCrawlNow() throws Exception {
		String my_name = "isAllowedToCrawlNow";
		try {
			for(TimeDirective t : _timeDirectives) {
				if(!t.isAllowedNow())
					return false;
			}		
		} catch(Exception e) {
			_t.error(my_name, e);
			throw e;
		}
		return true;
	}
	
	/**
	 * A default is added only when no existing time rule has its key, so the site's own rules take
	 * precedence; into an empty list all defaults go in as given.
	 */
	public void addDefaultTimeDirectives(List<TimeDirective> dirs) throws Exception {
		String my_name = "addDefaultTimeDirectives";
		try {
			Snippets.ThrowIfNull(dirs, "dirs cannot be null !");
			
			if (_timeDirectives.isEmpty())
				_timeDirectives.addAll(dirs);
			else {
				for (TimeDirective d : dirs) {
					boolean found = false;
		
					for (TimeDirective t : _timeDirectives) {
						if (t.getDirectiveKey() == d.getDirectiveKey()) {
							found = true;
							break;
						}
					}

					if (!found)
						_timeDirectives.add(d);
				}
			}
		} catch(Exception e) {
			_t.error(my_name, e);
			throw e;
		}
	}
	
	/**
	 * crawl-delay, directives and time-directives mirror the fields DirectiveInfoJson reads, so
	 * the result parses back; allow flags are implied by the keys.
	 */
	public DirectiveInfoJson toJson() throws Exception {
		String my_name = "toJson";
		try {
			
			ObjectMapper map = new ObjectMapper();
			ObjectNode root = map.createObjectNode();
	
			root.put(WebCrawlConstants.CRAWL_DELAY, _crawlDelay);
			ArrayNode dirs = map.createArrayNode();
			ArrayNode timeDirs = map.createArrayNode();
	
			for (CrawlDirective c : _crawlDirectives)
				dirs.add(c.toJson());
	
			for (TimeDirective t : _timeDirectives)
				timeDirs.add(t.toJson());
	
			root.set(WebCrawlConstants.DIRECTIVES, dirs);
			root.set(WebCrawlConstants.TIME_DIRECTIVES, timeDirs);
	
			return new DirectiveInfoJson(root.toString(),_appName);
		
		} catch(Exception e) {
			_t.error(my_name, e);
			throw e;
		}
	}
}
