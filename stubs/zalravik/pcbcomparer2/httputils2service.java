// Stand-in for the jOkHttpUtils2 library's HttpUtils2Service module (compiled into the program, outside code): only its globals are called.
package zalravik.pcbcomparer2;

public class httputils2service {
	public static String _process_globals() throws Exception {
		return "";
	}
}
