/*
 * Stands in for the applet host (a browser's applet plug-in), which no longer runs on current Java:
 * it creates the DraraRexApplet, puts it in a window, calls init() and start() and shows the window.
 * Run after the build with: java -cp target/classes examples/AppletHost.java
 */
import javax.swing.JFrame;

import drararex.gui.DraraRexApplet;

public class AppletHost {
	public static void main(String[] args) {
		DraraRexApplet applet = new DraraRexApplet();
		JFrame frame = new JFrame("DraraRexApplet");
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.add(applet);
		// init() and start() run before pack(), so the window is sized only after the applet has
		// set itself up.
		applet.init();
		applet.start();
		frame.pack();
		frame.setVisible(true);
	}
}
