// Stand-in for the B4J runtime's JavaObject (no registry serves it): reflective access to any Java
// object or class, and interface proxies that raise events.
package anywheresoftware.b4j.object;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import java.lang.reflect.Constructor;
import java.lang.reflect.Executable;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;

public class JavaObject extends AbsObjectWrapper<Object> {
	/** Wraps the class itself: RunMethod and GetField then reach its static members. */
	public void InitializeStatic(String className) throws ClassNotFoundException {
		setObject(Class.forName(className));
	}

	public void InitializeNewInstance(String className, Object[] args) throws Exception {
		Object[] a = args == null ? new Object[0] : args;
		ArrayList<Executable> all = new ArrayList<>();
		for (Constructor<?> c : Class.forName(className).getConstructors())
			all.add(c);
		Constructor<?> c = (Constructor<?>) pick(all, a, className);
		setObject(c.newInstance(a));
	}

	private Class<?> targetClass() {
		Object o = getObject();
		return o instanceof Class ? (Class<?>) o : o.getClass();
	}

	private Object targetInstance() {
		return getObject() instanceof Class ? null : getObject();
	}

	/** Runs the method with this name whose parameters accept the arguments. */
	public Object RunMethod(String name, Object[] args) throws Exception {
		Object[] a = args == null ? new Object[0] : args;
		ArrayList<Executable> all = new ArrayList<>();
		for (Method m : targetClass().getMethods())
			if (m.getName().equals(name))
				all.add(m);
		for (Class<?> c = targetClass(); c != null; c = c.getSuperclass())
			for (Method m : c.getDeclaredMethods())
				if (m.getName().equals(name))
					all.add(m);
		Method m = (Method) pick(all, a, name);
		m.trySetAccessible();
		try {
			return m.invoke(targetInstance(), a);
		} catch (java.lang.reflect.InvocationTargetException e) {
			throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
		}
	}

	private static Executable pick(ArrayList<Executable> candidates, Object[] args, String name) throws NoSuchMethodException {
		for (Executable e : candidates) {
			Class<?>[] types = e.getParameterTypes();
			if (types.length != args.length)
				continue;
			boolean ok = true;
			for (int i = 0; i < types.length && ok; i++)
				ok = args[i] == null ? !types[i].isPrimitive() : box(types[i]).isInstance(args[i]);
			if (ok)
				return e;
		}
		throw new NoSuchMethodException(name + " with " + args.length + " matching arguments");
	}

	private static Class<?> box(Class<?> c) {
		if (!c.isPrimitive())
			return c;
		if (c == int.class) return Integer.class;
		if (c == long.class) return Long.class;
		if (c == double.class) return Double.class;
		if (c == float.class) return Float.class;
		if (c == boolean.class) return Boolean.class;
		if (c == short.class) return Short.class;
		if (c == byte.class) return Byte.class;
		return Character.class;
	}

	/** The value of the field, also a non-public one of the class or a superclass. */
	public Object GetField(String name) throws Exception {
		for (Class<?> c = targetClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.trySetAccessible();
				return f.get(targetInstance());
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new NoSuchFieldException(name);
	}

	public JavaObject GetFieldJO(String name) throws Exception {
		JavaObject jo = new JavaObject();
		jo.setObject(GetField(name));
		return jo;
	}

	/**
	 * An implementation of the interface whose calls raise <eventName>_Event(methodName, args) on
	 * ba; a call returns the sub's result, or returnValue when the sub gives none.
	 */
	public Object CreateEventFromUI(BA ba, String interfaceName, String eventName, Object returnValue) throws ClassNotFoundException {
		Class<?> iface = Class.forName(interfaceName);
		String sub = eventName.toLowerCase() + "_event";
		return Proxy.newProxyInstance(iface.getClassLoader(), new Class<?>[] {iface}, (proxy, method, args) -> {
			if (method.getDeclaringClass() == Object.class) {
				switch (method.getName()) {
				case "equals": return proxy == args[0];
				case "hashCode": return System.identityHashCode(proxy);
				default: return interfaceName + " event " + eventName;
				}
			}
			Object r = ba.raiseEvent(proxy, sub, method.getName(), args == null ? new Object[0] : args);
			return r != null ? r : returnValue;
		});
	}
}
