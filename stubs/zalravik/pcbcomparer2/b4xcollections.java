// Stand-in for the B4XCollections library module (compiled into the program, outside code): only its globals are called.
package zalravik.pcbcomparer2;

public class b4xcollections {
	public static String _process_globals() throws Exception {
		return "";
	}
}
