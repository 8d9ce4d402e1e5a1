// Stand-in for the B4J runtime's Common keywords (no registry serves it): Wait For, Sleep,
// resumable sub results, CallSub, logging and the small helpers that the generated code calls.
package anywheresoftware.b4a.keywords;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.collections.List;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Arrays;
import java.util.Locale;
import java.util.Random;
import javafx.animation.PauseTransition;
import javafx.application.Platform;
import javafx.util.Duration;

public class Common {
	public static final boolean True = true;
	public static final boolean False = false;
	public static final Object Null = null;
	public static final String CRLF = "\n";
	public static final anywheresoftware.b4a.objects.streams.File File = null;
	private static final Random random = new Random();
	private static float density = 1;

	/** The handle of a resumable sub, the sender of its Complete event. */
	public static class ResumableSubWrapper extends AbsObjectWrapper<BA.ResumableSub> {
	}

	/** The exception that LastException returns. */
	public static class ExceptionWrapper extends AbsObjectWrapper<Throwable> {
		public String getMessage() {
			return getObject().toString();
		}
	}

	public static void WaitFor(String event, BA ba, BA.ResumableSub sub, Object sender) {
		BA.waitFor(event, ba, sub, sender);
	}

	public static void Sleep(BA ba, BA.ResumableSub sub, int milliseconds) {
		Runnable resume = () -> {
			try {
				sub.resume(ba, null);
			} catch (Exception e) {
				BA.printException(e, true);
			}
		};
		BA.runOnUi(() -> {
			PauseTransition pause = new PauseTransition(Duration.millis(Math.max(1, milliseconds)));
			pause.setOnFinished(e -> resume.run());
			pause.play();
		});
	}

	/** Ends a resumable sub: its Complete event reaches the sub that waits for it. */
	public static void ReturnFromResumableSub(BA.ResumableSub sub, Object value) {
		sub.completed = true;
		sub.returnValue = value;
		Platform.runLater(() -> BA.resumeWaiting("complete", sub, new Object[] {value}));
	}

	/** Calls the sub of a module (its class) or class instance; null when it has none. */
	public static Object CallSubNew2(BA ba, Object component, String sub, Object argument) {
		BA target = BA.of(component);
		if (target == null || !target.subExists(sub))
			return null;
		return target.raiseEvent(null, sub, argument);
	}

	public static Object Sender(BA ba) {
		return BA.senderHolder.get();
	}

	public static ExceptionWrapper LastException(BA ba) {
		return AbsObjectWrapper.ConvertToWrapper(new ExceptionWrapper(), ba.getLastException());
	}

	public static void ExitApplication() {
		Platform.exit();
		System.exit(0);
	}

	/**
	 * The id and colour are ignored in this stub and the message always goes to standard output,
	 * unlike B4J, where a message logged with LogColor shows in that colour in the IDE's logs.
	 */
	public static void LogImpl(String id, String message, int color) {
		System.out.println(message);
	}

	public static void LogDebug(String message) {
		System.out.println(message);
	}

	public static void setDensity(double dpi) {
		density = (float) Math.max(1, dpi / 96.0);
	}

	public static int DipToCurrent(int length) {
		return (int) (length * density);
	}

	public static List ArrayToList(Object[] array) {
		List l = new List();
		l.setObject(new java.util.ArrayList<>(Arrays.asList(array)));
		return l;
	}

	public static List ArrayToList(int[] array) {
		List l = new List();
		l.Initialize();
		for (int i : array)
			l.Add(i);
		return l;
	}

	public static char Chr(int code) {
		return (char) code;
	}

	/** Between min (included) and max (excluded). */
	public static int Rnd(int min, int max) {
		return min + random.nextInt(max - min);
	}

	public static boolean Not(boolean value) {
		return !value;
	}

	public static double Abs(double value) {
		return Math.abs(value);
	}

	public static double Max(double a, double b) {
		return Math.max(a, b);
	}

	public static double Min(double a, double b) {
		return Math.min(a, b);
	}

	public static long Round(double value) {
		return Math.round(value);
	}

	public static double Round2(double value, int digits) {
		double f = Math.pow(10, digits);
		return Math.round(value * f) / f;
	}

	public static boolean IsNumber(String text) {
		try {
			Double.parseDouble(text.trim());
			return !text.trim().isEmpty();
		} catch (NumberFormatException e) {
			return false;
		}
	}

	public static String NumberFormat2(double number, int minInt, int maxFrac, int minFrac, boolean grouping) {
		DecimalFormat f = new DecimalFormat("", DecimalFormatSymbols.getInstance(Locale.US));
		f.setMinimumIntegerDigits(minInt);
		f.setMaximumFractionDigits(maxFrac);
		f.setMinimumFractionDigits(minFrac);
		f.setGroupingUsed(grouping);
		return f.format(number);
	}

	public static String GetEnvironmentVariable(String name, String defaultValue) {
		String v = System.getenv(name);
		return v == null ? defaultValue : v;
	}

	public static String GetSystemProperty(String key, String defaultValue) {
		return System.getProperty(key, defaultValue);
	}
}
