/*
 * Collects the outcome of parsing one robots text: the parsed directives, the crawl delay, the
 * directives mode, the source text and the parse errors. A parser fills it line by line and then
 * calls lock(). After that, setRobotsTxtContent, setCrawlDelay, clearAllDirectives and
 * addDirective throw IllegalAccessError. getDirecrtives turns the state into a Directives object.
 * The directive list and the delay are passed on only in ALLOW_SOME mode.
 */
package tenx.common.webcrawl.robot;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tenx.common.utils.Snippets;
import tenx.common.utils.logs.Tracer;
import tenx.common.webcrawl.robot.directives.BaseDirective;
import tenx.common.webcrawl.robot.directives.Directives;

public abstract class BaseParseState {

	private static final String CLASS_NAME = "BaseParseState";

	protected List<BaseDirective> _directives;
	/**
	 * ALLOW_SOME is the starting mode, so the collected directives are used unless a parser
	 * switches the mode.
	 */
	protected Directives.DirectivesMode _dirMode = Directives.DirectivesMode.ALLOW_SOME;
	/**
	 * Stays -1 until setCrawlDelay is called. The basic parser also sets it back to -1 when a
	 * named agent block replaces a wildcard block.
	 */
	protected int _crawlDelay = -1;
	protected boolean _locked = false;
	protected RobotsText _robotTxt;
	
	protected final String _appName;
	private Tracer _t;

	/**
	 * Keyed by the offending text, so the same text reported twice keeps only the latest message.
	 */
	protected Map<String, String> _parseErrors = new HashMap<>();

	public BaseParseState(String appName) {
		Snippets.ThrowIfNullOrEmptyString(appName, "appName cannot be null or empty !");
		_appName = appName;

		_directives = new ArrayList<>();
		_t = new Tracer(_appName, CLASS_NAME);
	}

	public String getRobotsTxtContent() {
		if (!Snippets.IsNull(_robotTxt)) {
			return _robotTxt.getContent();
		} else {
			return null;
		}
	}

	public void setRobotsTxtContent(RobotsText roboText) throws Exception {
		final String my_name = "setRobotsTxtContent";

		try {
			throwIfLocked();
			Snippets.ThrowIfNull(roboText, "roboText cannot be null !");
			_robotTxt = roboText;
		} catch (Exception e) {
			_t.error(my_name, e);
			throw e;
		}
	}

	public void setDirectivesMode(Directives.DirectivesMode mode) {
		Snippets.ThrowIfNull(mode, "mode cannot be null !");
		_dirMode = mode;
		// The list is emptied whenever the mode changes, so switching back to ALLOW_SOME starts
		// from an empty list.
		_directives.clear(); // All existing directives must be cleared and replaced with the ones
								// declared.
	}

	public Directives getDirecrtives() throws Exception {
		final String my_name = "getDirecrtives";
		Directives d = null;
		try {
			// Only ALLOW_SOME carries a path list and delay. Any other mode builds a Directives
			// from the mode alone.
			if (_dirMode == Directives.DirectivesMode.ALLOW_SOME) {
				d = new Directives(_directives, _crawlDelay, _appName);
			} else {
				d = new Directives(_dirMode, _appName);
			}
			return d;
		} catch (Exception e) {
			_t.error(my_name, e);
			throw e;
		}
	}

	public Map<String, String> getParseErrors() {
		return _parseErrors;
	}

	public void setCrawlDelay(int delay) {
		throwIfLocked();
		_crawlDelay = delay;
	}

	public void clearAllDirectives() {
		throwIfLocked();
		_directives.clear();
	}

	public void addDirective(BaseDirective directive) {
		throwIfLocked();
		Snippets.ThrowIfNull(directive, "irective cannot be null or empty !");
		_directives.add(directive);
	}

	public void addPraseError(String key, String value) throws Exception {
		Snippets.ThrowIfNullOrEmptyString(key, "key cannot be null or empty !");
		Snippets.ThrowIfNullOrEmptyString(value, "value cannot be null or empty !");
		_parseErrors.put(key, value);
	}

	public BaseParseState lock() {
		_locked = true;
		return this;
	}

	/**
	 * IllegalAccessError is an Error, not an Exception, so the catch block in setRobotsTxtContent
	 * lets it pass without logging it.
	 */
	private void throwIfLocked() {
		if (_locked) {
			throw new IllegalAccessError("Parse state is locked !!! You cannot modify it !!");
		}
	}

}
