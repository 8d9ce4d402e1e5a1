// Stand-in for the B4J runtime's Regex keywords (no registry serves it): splitting and matching
// on java.util.regex.
package anywheresoftware.b4a.keywords;

import anywheresoftware.b4a.AbsObjectWrapper;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Regex {
	public static final int CASE_INSENSITIVE = Pattern.CASE_INSENSITIVE;

	/** The parts of the text between the matches of the pattern; none for an empty text. */
	public static String[] Split(String pattern, String text) {
		if (text.isEmpty())
			return new String[0];
		return Pattern.compile(pattern).split(text);
	}

	public static MatcherWrapper Matcher2(String pattern, int options, String text) {
		MatcherWrapper m = new MatcherWrapper();
		m.setObject(Pattern.compile(pattern, options).matcher(text));
		return m;
	}

	public static class MatcherWrapper extends AbsObjectWrapper<Matcher> {
		/** Moves to the next match; false when there is none. */
		public boolean Find() {
			return getObject().find();
		}
	}
}
