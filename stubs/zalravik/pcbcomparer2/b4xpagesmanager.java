// Stand-in for the B4XPages library's B4XPagesManager class (compiled into the program, outside code): pages, their windows and their events.
package zalravik.pcbcomparer2;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.B4XViewWrapper;
import anywheresoftware.b4j.objects.Form;
import anywheresoftware.b4j.objects.FxBA;
import anywheresoftware.b4j.objects.NodeWrapper;
import java.util.LinkedHashMap;

/**
 * Keeps registered pages in insertion order by id and raises their B4XPage events through each
 * page object's BA. _initialize must run first: it registers this manager with b4xpages, creates
 * the main page on the main form and raises Created and Appear at once, while other pages get
 * their window and Created on first show. Close requests from either window are consumed and sent
 * to closeRequest, which closes only when the page's B4XPage_CloseRequest is absent, gives null or
 * gives true, directly or after waiting on it.
 */
public class b4xpagesmanager extends B4AClass.ImplB4AClass {
	/** A registered page: its id, the page object and its window; it also receives its window's events. */
	public static class page {
		final String id;
		final Object object;
		final Form form;
		boolean created;
		boolean showing;

		page(String id, Object object, Form form) {
			this.id = id;
			this.object = object;
			this.form = form;
		}

		/** Closing by the window's X: the page's B4XPage_CloseRequest decides. */
		public void _page_closerequest(NodeWrapper.ConcreteEventWrapper e) {
			e.getObject().consume();
			closeRequest(this, () -> b4xpages._closepage(object));
		}
	}

	final LinkedHashMap<String, page> pages = new LinkedHashMap<>();
	b4xmainpage mainPage;
	Form mainForm;

	public String _initialize(BA _ba, Form _mainform) throws Exception {
		ba = new FxBA("zalravik.pcbcomparer2", "zalravik.pcbcomparer2.b4xpagesmanager", this);
		b4xpages._manager = this;
		mainForm = _mainform;
		mainPage = new b4xmainpage();
		mainPage._initialize(_ba);
		page p = new page("MainPage", mainPage, mainForm);
		p.created = true;
		p.showing = true;
		pages.put(p.id, p);
		raise(mainPage, "b4xpage_created", rootOf(mainForm));
		raise(mainPage, "b4xpage_appear");
		return "";
	}

	public String _addpage(String _id, Object _page) throws Exception {
		pages.put(_id, new page(_id, _page, new Form()));
		return "";
	}

	public String _mainform_closed() throws Exception {
		for (page p : pages.values()) {
			if (p.object != mainPage && p.showing)
				b4xpages._closepage(p.object);
		}
		return "";
	}

	/** The window stays until the main page's B4XPage_CloseRequest allows closing. */
	public String _mainform_closerequest(NodeWrapper.ConcreteEventWrapper _event) throws Exception {
		_event.getObject().consume();
		background();
		page p = find(mainPage);
		if (p != null)
			closeRequest(p, () -> mainForm.Close());
		return "";
	}

	public String _mainform_focuschanged(boolean _focused) throws Exception {
		return "";
	}

	public String _mainform_iconifiedchanged(boolean _iconified) throws Exception {
		if (_iconified)
			background();
		else
			for (page p : pages.values())
				if (p.created)
					raise(p.object, "b4xpage_foreground");
		return "";
	}

	public String _mainform_resize(double _width, double _height) throws Exception {
		if (mainPage != null)
			raise(mainPage, "b4xpage_resize", Integer.valueOf((int) _width), Integer.valueOf((int) _height));
		return "";
	}

	void background() {
		for (page p : pages.values())
			if (p.created)
				raise(p.object, "b4xpage_background");
	}

	page find(Object pageObject) {
		for (page p : pages.values())
			if (p.object == pageObject)
				return p;
		return null;
	}

	/** Shows a page: a child page gets its window and B4XPage_Created the first time. */
	void show(page p) {
		if (p.object != mainPage) {
			if (!p.form.IsInitialized()) {
				BA events = new FxBA("zalravik.pcbcomparer2", "zalravik.pcbcomparer2.b4xpagesmanager", p);
				events.loadHtSubs(page.class);
				p.form.Initialize(events, "page", 600, 400);
			}
			if (!p.created) {
				p.created = true;
				raise(p.object, "b4xpage_created", rootOf(p.form));
			}
		}
		p.form.Show();
		p.showing = true;
		raise(p.object, "b4xpage_appear");
	}

	void close(page p) {
		if (p.object == mainPage || !p.showing)
			return;
		p.showing = false;
		p.form.Close();
		raise(p.object, "b4xpage_disappear");
	}

	/** Raises the page's B4XPage_CloseRequest and runs close when it allows it (no such sub: allowed). */
	static void closeRequest(page p, Runnable close) {
		BA pageBa = BA.of(p.object);
		if (pageBa == null || !pageBa.subExists("b4xpage_closerequest")) {
			close.run();
			return;
		}
		Object r = pageBa.raiseEvent(null, "b4xpage_closerequest");
		if (r instanceof Common.ResumableSubWrapper) {
			BA.waitFor("complete", pageBa, new BA.ResumableSub() {
				@Override
				public void resume(BA ba, Object[] result) {
					if (result != null && result.length > 0 && BA.ObjectToBoolean(result[0]))
						close.run();
				}
			}, ((Common.ResumableSubWrapper) r).getObject());
		} else if (r == null || BA.ObjectToBoolean(r)) {
			close.run();
		}
	}

	static Object raise(Object pageObject, String event, Object... params) {
		BA pageBa = BA.of(pageObject);
		if (pageBa == null)
			return null;
		return pageBa.raiseEvent(null, event, params);
	}

	static B4XViewWrapper rootOf(Form form) {
		return AbsObjectWrapper.ConvertToWrapper(new B4XViewWrapper(), form.getRootPane().getObject());
	}
}
