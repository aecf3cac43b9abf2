package drararex.gui;

import java.awt.BorderLayout;

public class DraraRexMainFrame {
	public static void main(String arg[]) {
		new DraraRexMainFrame();
	}
	
	protected DraraRexMainFrame() {
		// build the main pane
		DraraRexMainPane draraRex = new DraraRexMainPane();
		// create the application frame
		ApplicationFrame f = new ApplicationFrame("Java State Exploration Tool v1.0");
		// add the main pane as the contents
		f.setLayout(new BorderLayout());
		f.add(draraRex, BorderLayout.CENTER);
		// set the size of the frame and center it on the screen
		f.setSize(f.getPreferredSize()); // use the default preferred size
		f.center();
		f.invalidate();
		f.setResizable(true);
		// finally make the application GUI visible
		f.setVisible(true);
	}
}
