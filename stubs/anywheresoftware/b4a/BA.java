// Stand-in for the B4J runtime's BA (no registry serves it): event dispatch by sub name,
// resumable subs and the conversion helpers that the generated code calls.
package anywheresoftware.b4a;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import javafx.application.Platform;

public class BA {
	public static String packageName = "";
	public static final ThreadLocal<Object> senderHolder = new ThreadLocal<>();
	public HashMap<String, Method> htSubs;
	public final String className;
	public final Object eventsTarget;
	private Class<?> subsClass;
	private Exception lastException;

	public BA(String packageName, String className, Object eventsTarget) {
		BA.packageName = packageName;
		this.className = className;
		this.eventsTarget = eventsTarget;
	}

	public interface SubDelegator {
		Object SubNotFound = new Object();
		Object callSub(String sub, Object sender, Object[] args) throws Exception;
	}

	/** A collection that the generated for-each loops walk by index. */
	public interface IterableList {
		int getSize();
		Object Get(int index);
	}

	/** A compiled Wait For / Sleep state machine. */
	public abstract static class ResumableSub {
		public int state;
		public boolean completed;
		public Object returnValue;
		public abstract void resume(BA ba, Object[] result) throws Exception;
	}

	private static final class Waiting {
		final String event; final Object sender; final ResumableSub sub; final BA ba;
		Waiting(String event, Object sender, ResumableSub sub, BA ba) {
			this.event = event; this.sender = sender; this.sub = sub; this.ba = ba;
		}
	}
	private static final ArrayList<Waiting> waiting = new ArrayList<>();

	/** Parks a resumable sub until the event is raised with this sender. */
	public static void waitFor(String event, BA ba, ResumableSub sub, Object sender) {
		synchronized (waiting) {
			waiting.add(new Waiting(event.toLowerCase(), unwrap(sender), sub, ba));
		}
	}

	/** Resumes the sub waiting for this event and sender; true when one was waiting. */
	public static boolean resumeWaiting(String event, Object sender, Object[] params) {
		Waiting found = null;
		Object key = unwrap(sender);
		synchronized (waiting) {
			for (Iterator<Waiting> it = waiting.iterator(); it.hasNext();) {
				Waiting w = it.next();
				if (w.event.equals(event.toLowerCase()) && w.sender == key) {
					found = w;
					it.remove();
					break;
				}
			}
		}
		if (found == null)
			return false;
		try {
			found.sub.resume(found.ba, params);
		} catch (Exception e) {
			printException(e, true);
		}
		return true;
	}

	private static Object unwrap(Object o) {
		return o instanceof AbsObjectWrapper ? ((AbsObjectWrapper<?>) o).getObject() : o;
	}

	/** Runs on the JavaFX thread, now when already there. */
	public static void runOnUi(Runnable r) {
		if (Platform.isFxApplicationThread())
			r.run();
		else
			Platform.runLater(r);
	}

	public void loadHtSubs(Class<?> cls) {
		subsClass = cls;
		htSubs = new HashMap<>();
		for (Method m : cls.getMethods()) {
			if (m.getName().startsWith("_") && m.getDeclaringClass() == cls)
				htSubs.put(m.getName().substring(1).toLowerCase(), m);
		}
	}

	/** The BA of a module (its class) or of a class instance. */
	public static BA of(Object target) {
		try {
			if (target instanceof BA)
				return (BA) target;
			if (target instanceof B4AClass.ImplB4AClass)
				return ((B4AClass.ImplB4AClass) target).ba;
			if (target instanceof Class)
				return (BA) ((Class<?>) target).getField("ba").get(null);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return null;
	}

	public boolean subExists(String sub) {
		return htSubs != null && htSubs.containsKey(sub.toLowerCase());
	}

	public Object raiseEvent(Object sender, String event, Object... params) {
		return raiseEvent2(sender, false, event, false, params);
	}

	public Object raiseEvent2(Object sender, boolean allowDuringPause, String event, boolean throwErrorIfMissingSub, Object... params) {
		event = event.toLowerCase();
		if (sender != null && resumeWaiting(event, sender, params))
			return null;
		Object prevSender = senderHolder.get();
		try {
			senderHolder.set(sender);
			if (eventsTarget instanceof SubDelegator) {
				Object r = ((SubDelegator) eventsTarget).callSub(event, sender, params);
				senderHolder.set(sender);
				if (r != SubDelegator.SubNotFound)
					return r;
			}
			Method m = htSubs == null ? null : htSubs.get(event);
			if (m == null) {
				if (throwErrorIfMissingSub)
					throw new RuntimeException("Sub " + event + " was not found.");
				return null;
			}
			Object target = Modifier.isStatic(m.getModifiers()) ? null : eventsTarget;
			return m.invoke(target, params == null ? new Object[0] : params);
		} catch (java.lang.reflect.InvocationTargetException e) {
			Throwable t = e.getCause();
			throw t instanceof RuntimeException ? (RuntimeException) t : new RuntimeException(t);
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			senderHolder.set(prevSender);
		}
	}

	public void setLastException(Exception e) {
		lastException = e;
	}

	public Exception getLastException() {
		return lastException;
	}

	public static boolean isShellModeRuntimeCheck(BA ba) {
		return false;
	}

	public static boolean fastSubCompare(String s1, String s2) {
		return s1.equalsIgnoreCase(s2);
	}

	public static void printException(Throwable e, boolean fullTrace) {
		e.printStackTrace();
	}

	public static String NumberToString(double value) {
		if (value == Math.floor(value) && Math.abs(value) < 1e15)
			return Long.toString((long) value);
		return Double.toString(value);
	}

	public static String NumberToString(float value) {
		return NumberToString((double) value);
	}

	public static String NumberToString(int value) {
		return Integer.toString(value);
	}

	public static String NumberToString(long value) {
		return Long.toString(value);
	}

	public static String ObjectToString(Object o) {
		if (o instanceof Double || o instanceof Float)
			return NumberToString(((Number) o).doubleValue());
		return String.valueOf(o);
	}

	public static double ObjectToNumber(Object o) {
		if (o instanceof Number)
			return ((Number) o).doubleValue();
		if (o instanceof Boolean)
			return (Boolean) o ? 1 : 0;
		return Double.parseDouble(String.valueOf(o).trim());
	}

	public static boolean ObjectToBoolean(Object o) {
		if (o instanceof Boolean)
			return (Boolean) o;
		return Boolean.parseBoolean(String.valueOf(o).trim());
	}

	public static int switchObjectToInt(Object test, Object... values) {
		for (int i = 0; i < values.length; i++) {
			if (String.valueOf(values[i]).equals(String.valueOf(test)))
				return i;
		}
		return -1;
	}

	/** Renders a B4X type as [field=value, ...]. */
	public static String TypeToString(Object o, boolean isB4XClass) {
		StringBuilder sb = new StringBuilder("[");
		for (java.lang.reflect.Field f : o.getClass().getFields()) {
			if (Modifier.isStatic(f.getModifiers()))
				continue;
			if (sb.length() > 1)
				sb.append(", ");
			try {
				sb.append(f.getName()).append('=').append(ObjectToString(f.get(o)));
			} catch (IllegalAccessException e) {
				sb.append(f.getName());
			}
		}
		return sb.append(']').toString();
	}
}
