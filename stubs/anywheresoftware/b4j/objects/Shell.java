// Stand-in for the B4J runtime's jShell (no registry serves it): runs a program and collects its
// output; a program that cannot start gives Success = false.
package anywheresoftware.b4j.objects;

import anywheresoftware.b4a.objects.collections.List;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

public class Shell {
	private final ArrayList<String> command = new ArrayList<>();

	/** The command and its arguments, passed as they are (no quote handling). */
	public void InitializeDoNotHandleQuotes(String eventName, String executable, List args) {
		command.clear();
		command.add(executable);
		if (args != null && args.getObject() != null) {
			for (int i = 0; i < args.getSize(); i++)
				command.add(String.valueOf(args.Get(i)));
		}
	}

	private static FutureTask<String> readAll(InputStream in) {
		FutureTask<String> task = new FutureTask<>(() -> new String(in.readAllBytes()));
		Thread t = new Thread(task);
		t.setDaemon(true);
		t.start();
		return task;
	}

	/** Waits for the program, at most timeoutMs (0 or less: no limit). */
	public ShellSyncResult RunSynchronous(long timeoutMs) {
		ShellSyncResult r = new ShellSyncResult();
		try {
			Process p = new ProcessBuilder(command).start();
			FutureTask<String> out = readAll(p.getInputStream());
			FutureTask<String> err = readAll(p.getErrorStream());
			boolean done = true;
			if (timeoutMs > 0)
				done = p.waitFor(timeoutMs, TimeUnit.MILLISECONDS);
			else
				p.waitFor();
			if (!done)
				p.destroyForcibly();
			r.Success = done;
			r.ExitCode = done ? p.exitValue() : -1;
			r.StdOut = out.get();
			r.StdErr = err.get();
		} catch (Exception e) {
			r.StdErr = e.toString();
		}
		return r;
	}

	public static class ShellSyncResult {
		public boolean Success;
		public String StdOut = "";
		public String StdErr = "";
		public int ExitCode = -1;
	}
}
