// Stand-in for the B4X DateUtils module (no registry serves it): the program only starts it, it
// keeps no globals that the program reads.
package b4j.example;

public class dateutils {
	public static String _process_globals() {
		return "";
	}
}
