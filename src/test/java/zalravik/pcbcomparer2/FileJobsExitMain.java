package zalravik.pcbcomparer2;

import javafx.stage.WindowEvent;

/** Run in a child JVM: "close" closes the main window after changing X_Per, "exit" runs File > Exit. */
public class FileJobsExitMain {
	public static void main(String[] args) throws Exception {
		b4xmainpage page = Harness.start();
		Harness.run(() -> {
			if (args[0].equals("close")) {
				others._x_per = 1.75;
				main.mainForm.stage.fireEvent(new WindowEvent(main.mainForm.stage, WindowEvent.WINDOW_CLOSE_REQUEST));
			} else
				page._exit_action();
		});
		Thread.sleep(20000);
		System.exit(3);
	}
}
