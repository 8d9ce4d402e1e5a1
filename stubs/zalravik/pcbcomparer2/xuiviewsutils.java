// Stand-in for the XUI Views library's XUIViewsUtils module (compiled into the program, outside code): only its globals are called.
package zalravik.pcbcomparer2;

public class xuiviewsutils {
	public static String _process_globals() throws Exception {
		return "";
	}
}
