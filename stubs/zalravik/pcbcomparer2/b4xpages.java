// Stand-in for the B4XPages library's B4XPages module (compiled into the program, outside code): the pages API over the manager.
package zalravik.pcbcomparer2;

import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4j.objects.Form;

public class b4xpages {
	/** Replaced by the initialized manager; until then it has no pages, so early main form events do nothing. */
	public static b4xpagesmanager _manager;

	public static String _process_globals() throws Exception {
		_manager = new b4xpagesmanager();
		return "";
	}

	public static b4xmainpage _mainpage() {
		return _manager == null ? null : _manager.mainPage;
	}

	/** The page's window (not initialized until the page is first shown); null for an unknown page. */
	public static Form _getform(Object _page) {
		b4xpagesmanager.page p = _manager == null ? null : _manager.find(_page);
		return p == null ? null : p.form;
	}

	public static String _getpagekey(Object _page) {
		b4xpagesmanager.page p = _manager == null ? null : _manager.find(_page);
		return p == null ? "" : p.id;
	}

	public static String _settitle(Object _page, String _title) {
		Form f = _getform(_page);
		if (f != null && f.IsInitialized())
			f.setTitle(_title);
		return "";
	}

	public static String _showpage(String _id) {
		b4xpagesmanager.page p = _manager == null ? null : _manager.pages.get(_id);
		if (p == null)
			Common.LogImpl("", "B4XPages: no page with id \"" + _id + "\"", 0);
		else
			_manager.show(p);
		return "";
	}

	/** Hides the page's window and raises B4XPage_Disappear; the main page stays. */
	public static String _closepage(Object _page) {
		b4xpagesmanager.page p = _manager == null ? null : _manager.find(_page);
		if (p != null)
			_manager.close(p);
		return "";
	}
}
