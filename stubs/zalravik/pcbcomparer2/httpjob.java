// Stand-in for the jOkHttpUtils2 library's HttpJob class (compiled into the program, outside code): a GET on a background thread through HttpURLConnection (JVM proxy settings apply), JobDone raised on the JavaFX thread.
package zalravik.pcbcomparer2;

import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4j.objects.FxBA;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import javafx.application.Platform;

public class httpjob extends B4AClass.ImplB4AClass {
	/** The request settings that the caller may change before the download starts. */
	public static class request {
		int timeout = 30000;

		public void setTimeout(int milliseconds) {
			timeout = milliseconds;
		}
	}

	public String _jobname = "";
	public boolean _success;
	public String _errormessage = "";
	private Object target;
	private final request req = new request();
	private byte[] body;

	public String _initialize(BA _ba, String _name, Object _target) throws Exception {
		ba = new FxBA("zalravik.pcbcomparer2", "zalravik.pcbcomparer2.httpjob", this);
		_jobname = _name;
		target = _target;
		return "";
	}

	public request _getrequest() {
		return req;
	}

	/** Starts on a later JavaFX tick, so a timeout set right after this call applies. */
	public String _download(String _link) throws Exception {
		Platform.runLater(() -> {
			Thread t = new Thread(() -> fetch(_link), "httpjob " + _jobname);
			t.setDaemon(true);
			t.start();
		});
		return "";
	}

	private void fetch(String link) {
		boolean ok = false;
		byte[] data = null;
		String error = "";
		try {
			HttpURLConnection c = (HttpURLConnection) URI.create(link).toURL().openConnection();
			c.setConnectTimeout(req.timeout);
			c.setReadTimeout(req.timeout);
			int code = c.getResponseCode();
			ok = code >= 200 && code < 300;
			InputStream in = ok ? c.getInputStream() : c.getErrorStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			if (in != null) {
				in.transferTo(out);
				in.close();
			}
			if (ok)
				data = out.toByteArray();
			else
				error = "HTTP " + code + " " + c.getResponseMessage() + " " + out.toString(StandardCharsets.UTF_8);
			c.disconnect();
		} catch (Exception e) {
			error = e.toString();
		}
		boolean success = ok;
		byte[] result = data;
		String message = error;
		Platform.runLater(() -> {
			_success = success;
			body = result;
			_errormessage = message;
			BA t = BA.of(target);
			(t == null ? ba : t).raiseEvent(this, "jobdone", this);
		});
	}

	public String _getstring() {
		return body == null ? "" : new String(body, StandardCharsets.UTF_8);
	}

	public String _release() {
		body = null;
		return "";
	}
}
