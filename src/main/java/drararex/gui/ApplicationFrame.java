package drararex.gui;

import javax.swing.JFrame;

/** The top-level window of the application; closing it ends the program */
public class ApplicationFrame extends JFrame {

	public ApplicationFrame(String title) {
		super(title);
		// EXIT_ON_CLOSE ends the whole JVM, not just this window.
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
	}

	/** center the frame on the screen */
	public void center() {
		setLocationRelativeTo(null);
	}
}
