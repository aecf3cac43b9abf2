/*
 * Builds the main window panel, with two FSM editors for machines M1 and M2 side by side above a
 * results area in a vertical split. Pressing Perform RA converts both drawn machines through
 * DrawingToEngineDataAdapter and runs StateExplorer on the two initial states. It then packs the
 * diagram, the timing and the unused states and transitions into a ReachabilityResults. setResults
 * stores that object in lastResults and rebuilds the tabbed view, which is always inserted at
 * index 1 of resultsPanel, under the button bar at index 0. Save and Load write and read
 * lastResults as one serialized object, and Clear only swaps in an empty pane.
 */
package drararex.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.border.BevelBorder;

import drararex.data.ExplorationState;
import drararex.data.Transition;
import drararex.engine.StateExplorer;

public class DraraRexMainPane extends JPanel {

	protected JPanel machine1;

	protected FSMEditingPane machine1EditingPane;

	protected JPanel machine2;

	protected FSMEditingPane machine2EditingPane;

	protected JSplitPane mainSplit;

	protected JPanel resultsPanel;

	/**
	 * Null until the first analysis or load. Clear does not reset it, so Save after Clear still
	 * writes the previous results.
	 */
	protected ReachabilityResults lastResults;

	public DraraRexMainPane() {
		super();
		buildDisplay();
	}

	/**
	 * Results must be non-null, because generateResultsPane reads from lastResults straight away.
	 */
	public void setResults(ReachabilityResults results) {
		lastResults = results;
		setResultsPane(generateResultsPane());
	}

	/**
	 * Builds four tabs: the exploration diagram, the summary, and one unused-items list for each
	 * machine.
	 */
	protected Component generateResultsPane() {
		JTabbedPane tabbedPane = new JTabbedPane();
		tabbedPane.addTab("Diagram", lastResults.getResultsPane());
		tabbedPane.addTab("Summary", generateSummaryPane());
		tabbedPane.addTab("M1 Unused", generateUnusedPane("M1",
				lastResults.getM1UnusedStates(), lastResults
						.getM1UnusedTransitions()));
		tabbedPane.addTab("M2 Unused", generateUnusedPane("M2",
				lastResults.getM2UnusedStates(), lastResults
						.getM2UnusedTransitions()));
		return tabbedPane;
	}

	protected Component generateSummaryPane() {
		JPanel summaryPane = new JPanel();
		summaryPane.setLayout(new BorderLayout());
		JEditorPane editor = new JEditorPane();
		editor.setContentType("text/html");
		String displayHTML = "Summary of Execution";
		// The totals add both machines together; for example, 2 unused states in M1 and 1 in M2
		// show as 3.
		int numberOfUnusedStates = lastResults.getM1UnusedStates().size()
				+ lastResults.getM2UnusedStates().size();
		int numberOfUnusedTransitions = lastResults.getM1UnusedTransitions()
				.size()
				+ lastResults.getM2UnusedTransitions().size();
		displayHTML += "<ul>";
		displayHTML += "<li>Milliseconds to Perform Computation: <strong>"
				+ lastResults.getMillisToCompute() + "</strong></li>";
		displayHTML += "<li>Number of Global States created: <strong>"
				+ lastResults.getNumberOfGlobalStates() + "</strong></li>";
		displayHTML += "<li>Total Number of Unused States: <strong>"
				+ numberOfUnusedStates + "</strong></li>";
		displayHTML += "<li>Total Number of Unused Transitions: <strong>"
				+ numberOfUnusedTransitions + "</strong></li>";
		displayHTML += "<li>Total Number of Deadlocks: <strong>"
				+ lastResults.getNumberOfDeadlocks() + "</strong></li>";
		displayHTML += "<li>Total Number of Unspecified Reception States: <strong>"
				+ lastResults.getNumberOfUnspecifiedReceptionStates()
				+ "</strong></li>";
		displayHTML += "</ul>";
		editor.setText(displayHTML);
		editor.setEditable(false);
		summaryPane.add(editor, BorderLayout.CENTER);
		return summaryPane;
	}

	/**
	 * States are shown with their toString. Every element of unusedTransitions must be a
	 * Transition, or the cast below throws ClassCastException.
	 */
	protected Component generateUnusedPane(String machineName,
			Collection unusedStates, Collection unusedTransitions) {
		JPanel unusedPane = new JPanel();
		unusedPane.setLayout(new BorderLayout());
		JEditorPane editor = new JEditorPane();
		editor.setContentType("text/html");
		String displayHTML = "Unused States for Machine: <strong>"
				+ machineName + "</strong>";
		displayHTML += "<ul>";
		for (Iterator iter = unusedStates.iterator(); iter.hasNext();) {
			String displayString = iter.next().toString();
			displayHTML += "<li>" + displayString + "</li>";
		}
		displayHTML += "</ul>";
		displayHTML += "<br>Unused Transitions for Machine: <strong>"
				+ machineName + "</strong>";
		displayHTML += "<br><ul>";

		for (Iterator transitionIter = unusedTransitions.iterator(); transitionIter
				.hasNext();) {
			Transition transition = (Transition) transitionIter.next();
			displayHTML += "<li>" + transition.verboseString() + "</li>";
		}

		displayHTML += "<br></ul>";
		editor.setText(displayHTML);
		editor.setEditable(false);
		unusedPane.add(editor, BorderLayout.CENTER);
		return unusedPane;
	}

	/**
	 * Each call wraps p in a new scroll pane and puts it in place of the previous results view.
	 */
	protected void setResultsPane(Component p) {
		Component results = new JScrollPane(p);
		// On the first call, from addResultsArea, only the button bar at index 0 exists, so
		// remove(1) throws an index exception that is ignored. Later calls remove the old results
		// view here.
		try {
			resultsPanel.remove(1);
		} catch (RuntimeException e) {
			// Nothing to do in this case
		}
		// Index 1 keeps the results below the button bar, and revalidate lays out the split again
		// so the swap becomes visible.
		resultsPanel.add(results, BorderLayout.CENTER, 1);
		mainSplit.revalidate();
	}

	/**
	 * Must run after mainSplit exists. The button bar is added at index 0 before setResultsEmpty,
	 * whose insert at index 1 relies on that slot already being filled.
	 */
	protected void addResultsArea() {
		resultsPanel = new JPanel();
		resultsPanel.setLayout(new BorderLayout());
		resultsPanel.setPreferredSize(new Dimension(350, 350));
		resultsPanel.add(createButtonPanelForResultsArea(),
				BorderLayout.NORTH, 0);
		setResultsEmpty();
		mainSplit.add(resultsPanel, "bottom");
	}

	private void setResultsEmpty() {
		JPanel empty = new JPanel();
		setResultsPane(empty);
	}

	/**
	 * mainSplit must be created before addFSMEditingPanes and addResultsArea add the top and
	 * bottom halves to it.
	 */
	protected void buildDisplay() {
		setLayout(new BorderLayout());
		// Split Panes
		mainSplit = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
		mainSplit.setOneTouchExpandable(true);
		// Components
		addFSMEditingPanes();
		addResultsArea();
		setPreferredSize(new Dimension(850, 550));
		add(mainSplit, BorderLayout.CENTER);
	}

	/**
	 * Returns null after showing its own error dialog when either machine lacks an initial state,
	 * and callers treat null as already reported.
	 */
	protected ReachabilityResults performReachabilityAnalysis() {
		// Create the drawing to engine adapters
		LabeledState m1Initial = machine1EditingPane.getInitialState();
		LabeledState m2Initial = machine2EditingPane.getInitialState();
		if (m1Initial == null || m2Initial == null) {
			JOptionPane.showMessageDialog(this,
					"Cannot perform analysis, both machines "
							+ "must have an initial state.", "DraraRex Error",
					JOptionPane.ERROR_MESSAGE);
			return null;
		}
		// Flags left by an earlier run that stopped with an error would hide states
		resetStatesOfExploredObjects();
		// For each adapter, exploreAllStates runs before its initial state or unused lists are
		// read.
		DrawingToEngineDataAdapter m1Adapter = new DrawingToEngineDataAdapter();
		m1Adapter.setInitial(m1Initial);
		m1Adapter.exploreAllStates();
		DrawingToEngineDataAdapter m2Adapter = new DrawingToEngineDataAdapter();
		m2Adapter.setInitial(m2Initial);
		m2Adapter.exploreAllStates();
		// Perform analysis
		StateExplorer se = new StateExplorer(m1Adapter.getInitialState(),
				m2Adapter.getInitialState());
		ExplorationState exploredState = se.exploreStates();
		// Setup the visualization for the analysis
		ExplorationStateLeveler leveler = new ExplorationStateLeveler(
				exploredState);
		ExplorationStateDrawingPane ldp = new ExplorationStateDrawingPane(
				leveler);
		// Create the result of the analysis
		ReachabilityResults results = new ReachabilityResults();
		results.setResultsPane(ldp);
		results.setMillsToCompute(se.getMillisToCompute());
		results.setM1UnusedStates(m1Adapter.getUnusedStates());
		results.setM2UnusedStates(m2Adapter.getUnusedStates());
		results.setM1UnusedTransitions(m1Adapter.getUnusedTransitions());
		results.setM2UnusedTransitions(m2Adapter.getUnusedTransitions());
		return results;
	}

	/**
	 * Resets the objects of both editing panes after an analysis
	 */
	protected void resetStatesOfExploredObjects() {
		machine1EditingPane.resetObjects();
		machine2EditingPane.resetObjects();
	}

	/**
	 * Each editor is wrapped in a panel with a raised title bar. The two panels share a horizontal
	 * split, which sits above the Perform RA button in the top half of mainSplit.
	 */
	private void addFSMEditingPanes() {
		machine1EditingPane = new FSMEditingPane();
		machine2EditingPane = new FSMEditingPane();
		// Create the titled panels for the Editing Panes
		machine1 = new JPanel(new BorderLayout());
		JPanel m1Title = new JPanel();
		m1Title.setLayout(new FlowLayout());
		m1Title.add(new JLabel("M1"));
		m1Title.setBorder(new BevelBorder(BevelBorder.RAISED));
		machine1.add(m1Title, BorderLayout.NORTH);
		machine1.add(machine1EditingPane, BorderLayout.CENTER);
		machine2 = new JPanel(new BorderLayout());
		JPanel m2Title = new JPanel();
		m2Title.setLayout(new FlowLayout());
		m2Title.add(new JLabel("M2"));
		m2Title.setBorder(new BevelBorder(BevelBorder.RAISED));
		machine2.add(m2Title, BorderLayout.NORTH);
		machine2.add(machine2EditingPane, BorderLayout.CENTER);
		// Split Panes
		JSplitPane machineSplits = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		machineSplits.setOneTouchExpandable(true);
		// machine1 fills the split's empty left slot first, and machine2 then takes the right.
		machineSplits.add(machine1, 0);
		machineSplits.add(machine2, 0);
		machineSplits.setAutoscrolls(true);
		machineSplits.setDividerLocation(0.5);
		// Action Button for Machines
		JPanel top = new JPanel();
		top.setLayout(new BorderLayout());
		top.add(machineSplits, BorderLayout.CENTER);
		top.add(createButtonPanelForStateMachines(), BorderLayout.SOUTH);
		mainSplit.add(top, "top");
		// The editors get 250 pixels of the 550-pixel preferred height, and the results area gets
		// the rest.
		mainSplit.setDividerLocation(250);
	}

	/**
	 * After a successful run the explored flags are cleared again. If an IllegalStateException
	 * escapes the analysis, it is shown in a dialog and that reset is skipped; the reset at the
	 * start of the next run makes up for it.
	 */
	private void calculateButtonPushed() {
		ReachabilityResults results;
		try {
			results = performReachabilityAnalysis();
		} catch (IllegalStateException e) {
			JOptionPane.showMessageDialog(this, e.getMessage(), "DraraRex Error",
					JOptionPane.ERROR_MESSAGE);
			return;
		}
		if (results == null) {
			return; // If there was an error, it already has been reported
		}
		resetStatesOfExploredObjects();
		setResults(results);
	}

	private Component createButtonPanelForResultsArea() {
		JPanel resultsButtonPanel = new JPanel();
		resultsButtonPanel.setLayout(new FlowLayout());
		JButton saveResultsButton = makeButton("images/save.gif", "Save");
		saveResultsButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				saveButtonPushed();
			}
		});
		resultsButtonPanel.add(saveResultsButton);
		JButton loadResultsButton = makeButton("images/open.gif", "Load");
		loadResultsButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				loadButtonPushed();
			}
		});
		resultsButtonPanel.add(loadResultsButton);
		JButton clearButton = makeButton("images/new.gif", "Clear");
		clearButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				clearDiagram();
			}
		});
		resultsButtonPanel.add(clearButton);
		return resultsButtonPanel;
	}

	/**
	 * Cancelling the chooser writes nothing. Any failure is printed and reported in a single
	 * dialog.
	 */
	private void saveButtonPushed() {
		try {
			JFileChooser fc = new JFileChooser();
			int retval = fc.showSaveDialog(this);
			if (retval == JFileChooser.APPROVE_OPTION) {
				saveDrawingPane(fc.getSelectedFile());
			}
		} catch (Exception exception) {
			exception.printStackTrace();
			JOptionPane.showMessageDialog(this, "Failed to save drawing",
					"Error Saving", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Writes lastResults as one serialized object, so ReachabilityResults and everything it holds
	 * must be serializable. Try-with-resources closes both streams even when writing fails.
	 */
	public void saveDrawingPane(File file) throws Exception {
		try (FileOutputStream fos = new FileOutputStream(file);
				ObjectOutputStream oos = new ObjectOutputStream(fos)) {
			oos.writeObject(lastResults);
		}
	}

	/**
	 * Only the visible pane is replaced; lastResults is kept.
	 */
	private void clearDiagram() {
		setResultsEmpty();
	}

	private void loadButtonPushed() {
		try {
			// Open up Dialog Box asking for file to load from
			JFileChooser fc = new JFileChooser();
			int retval = fc.showOpenDialog(this);
			if (retval == JFileChooser.APPROVE_OPTION) {
				readDrawingPane(fc.getSelectedFile());
			}
		} catch (Exception exception) {
			exception.printStackTrace();
			JOptionPane.showMessageDialog(this, "Failed to load drawing",
					"Error Reading", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * The file must hold a single ReachabilityResults as written by saveDrawingPane. Any other
	 * type fails the cast, and loadButtonPushed reports the failure. Loaded results replace
	 * lastResults and the view.
	 */
	public void readDrawingPane(File file) throws Exception {
		try (FileInputStream fis = new FileInputStream(file);
				ObjectInputStream ois = new ObjectInputStream(fis)) {
			ReachabilityResults loadedResults = (ReachabilityResults) ois
					.readObject();
			setResults(loadedResults);
		}
	}

	private Component createButtonPanelForStateMachines() {
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout());
		JButton calculateButton = new JButton("Perform RA");
		calculateButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				calculateButtonPushed();
			}
		});
		buttonPanel.add(calculateButton);
		return buttonPanel;
	}

	/**
	 * Makes a button based on an image. If the image doesn't exist, a button
	 * with the text is returned instead
	 */
	private JButton makeButton(String imagePath, String defaultText) {
		// When the image loads, it is scaled to 12x12 inside a 24x24 button and the text becomes
		// the tooltip.
		ImageIcon icon = getImageIcon(imagePath);
		JButton button = null;
		if (icon == null) {
			button = new JButton(defaultText);
		} else {
			Image img = icon.getImage();
			icon.setImage(img.getScaledInstance(12, 12, Image.SCALE_SMOOTH));
			button = new JButton(icon);
			button.setPreferredSize(new Dimension(24, 24));
			button.setToolTipText(defaultText);
		}
		return button;
	}

	/**
	 * A path without a leading slash resolves against this class's package. The resource is read
	 * with one read call into a 2400-byte buffer and decoded from that buffer. A missing resource,
	 * a read error, or a read of 0 or -1 bytes returns null, and makeButton then falls back to a
	 * text button.
	 */
	private ImageIcon getImageIcon(String path) {
		int MAX_IMAGE_SIZE = 2400; // Change this to the size of your biggest
									// image, in bytes.
		int count = 0;
		InputStream resourceStream = getClass().getResourceAsStream(path);
		BufferedInputStream imgStream = resourceStream == null ? null
				: new BufferedInputStream(resourceStream);
		if (imgStream != null) {
			byte buf[] = new byte[MAX_IMAGE_SIZE];
			try {
				count = imgStream.read(buf);
				imgStream.close();
			} catch (IOException ioe) {
				System.err.println("Couldn't read stream from file: " + path);
				ioe.printStackTrace();
				return null;
			}
			if (count <= 0) {
				System.err.println("Empty file: " + path);
				return null;
			}
			return new ImageIcon(Toolkit.getDefaultToolkit().createImage(buf));
		} else {
			System.err.println("Couldn't find file: " + path);
			return null;
		}
	}

}
