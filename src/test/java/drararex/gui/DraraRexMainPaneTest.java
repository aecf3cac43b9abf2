/*
 * Drives the main pane from drawing to results. draw() builds each machine in its editing pane
 * through the same actions the drawing pane offers. The tests then run the reachability analysis
 * and check the counts of global states, deadlocks and unspecified receptions, along with the
 * unused states and transitions. Other tests save and reload the results and move the pointer over
 * global states. Global states are looked up in the results pane by their printed form.
 */
package drararex.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.HeadlessException;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import drararex.data.Transition;

public class DraraRexMainPaneTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final DraraRexMainPane main = new DraraRexMainPane();

	/** Draws states 1..n and edges such as "1 -a 2" in a pane, and makes state 1 initial. */
	private static void draw(FSMEditingPane editingPane, int n, String... edges) {
		// States are added before edges, so in the pane's list index i - 1 holds state i and the
		// edges follow.
		FSMDrawingPane pane = editingPane.drawingPane;
		LabeledState[] states = new LabeledState[n + 1];
		for (int i = 1; i <= n; i++) {
			// Each state is labelled with its number and is a 50 by 50 box placed 80 pixels to the
			// right of the one before. For example, state 3 sits at (240, 40).
			states[i] = new LabeledState("" + i);
			states[i].setFrame(80 * i, 40, 50, 50);
			pane.addDrawingObject(states[i]);
		}
		for (String edge : edges) {
			// The edge text is split on single spaces, so "1 -a 2" gives source 1, label "-a" and
			// target 2. With a double space, as in "1  2", the label is empty.
			String[] parts = edge.split(" ");
			ConnectivityEdge ce = new ConnectivityEdge(states[Integer.parseInt(parts[0])],
					states[Integer.parseInt(parts[2])]);
			ce.setEdgeLabel(parts[1]);
			pane.addDrawingObject(ce);
		}
		// State 1 is made initial by selecting it and firing the same action the pane's menu uses,
		// with a null event.
		pane.selectedObject = states[1];
		pane.setSelectedAsInitial.actionPerformed(null);
	}

	private static List<String> deadlocks(ReachabilityResults results) {
		List<String> names = new ArrayList<String>();
		// Reads the drawn global states rather than the explorer's output, so this also checks
		// what the results pane shows.
		for (Object o : results.getResultsPane().getGraphicsComponents()) {
			if (o instanceof GlobalState && ((GlobalState) o).getExplorationState().isStateIsDeadlocked()) {
				names.add(((GlobalState) o).getExplorationState().toString());
			}
		}
		return names;
	}

	@Test
	public void statesReachedFromTwoStatesStandForOneMachineState() {
		// The first machine branches through 2 and 3 and meets again at 4. The test expects only
		// the final pair (5,4) to be deadlocked and every state and transition of both machines to
		// be used.
		draw(main.machine1EditingPane, 5, "1 -a 2", "1 -b 3", "2 -c 4", "3 -c 4", "4 -d 5");
		draw(main.machine2EditingPane, 4, "1 +b 2", "2 +c 3", "3 +d 4");
		ReachabilityResults results = main.performReachabilityAnalysis();
		assertEquals("[(5,4,[],[])]", deadlocks(results).toString());
		assertTrue(results.getM1UnusedStates().isEmpty());
		assertTrue(results.getM1UnusedTransitions().isEmpty());
		assertTrue(results.getM2UnusedStates().isEmpty());
		assertTrue(results.getM2UnusedTransitions().isEmpty());

		// Aa and BB share a hash code, yet stand for two states in M1 and in the global states
		DraraRexMainPane pair = new DraraRexMainPane();
		draw(pair.machine1EditingPane, 3, "1 -a 2", "1 -a 3");
		((LabeledState) pair.machine1EditingPane.drawingPane.getGraphicsComponents().get(1)).setStateLabel("Aa");
		((LabeledState) pair.machine1EditingPane.drawingPane.getGraphicsComponents().get(2)).setStateLabel("BB");
		draw(pair.machine2EditingPane, 1);
		results = pair.performReachabilityAnalysis();
		assertEquals(3, results.getNumberOfGlobalStates());
		globalState(results, "(BB,1,[a],[])");
	}

	/** M1 can send a, which M2 never receives, or c, which ends both in a deadlock. */
	private ReachabilityResults analyseSmallPair() {
		// The first machine either sends a, then waits for x, or sends c. The second machine waits
		// for b or for c.
		draw(main.machine1EditingPane, 4, "1 -a 2", "2 +x 3", "1 -c 4");
		draw(main.machine2EditingPane, 3, "1 +b 2", "1 +c 3");
		return main.performReachabilityAnalysis();
	}

	private static GlobalState globalState(ReachabilityResults results, String name) {
		for (Object o : results.getResultsPane().getGraphicsComponents()) {
			if (o instanceof GlobalState && ((GlobalState) o).getExplorationState().toString().equals(name)) {
				return (GlobalState) o;
			}
		}
		// Fails the test with the searched name when no drawn global state prints that way.
		throw new AssertionError(name);
	}

	@Test
	public void analysisCountsGlobalStatesDeadlocksReceptionsAndUnusedParts() {
		ReachabilityResults results = analyseSmallPair();
		// The four states are (1,1,[],[]), (2,1,[a],[]), (4,1,[c],[]) and (4,3,[],[]). Only (4,3)
		// is a deadlock. (2,1,[a]) is an unspecified reception, since the second machine cannot
		// take a, and its label carries the "(U)" suffix. That leaves state 3 and +x unused in the
		// first machine, and state 2 and +b unused in the second.
		assertEquals(4, results.getNumberOfGlobalStates());
		assertEquals(1, results.getNumberOfDeadlocks());
		assertEquals(1, results.getNumberOfUnspecifiedReceptionStates());
		assertEquals("[(4,3,[],[])]", deadlocks(results).toString());
		assertEquals("(2,1,[a],[])(U)", globalState(results, "(2,1,[a],[])").getStateLabel());
		assertEquals("[3]", results.getM1UnusedStates().toString());
		assertEquals("2 +x 3", ((Transition) results.getM1UnusedTransitions().iterator().next()).verboseString());
		assertEquals("[2]", results.getM2UnusedStates().toString());
		assertEquals("1 +b 2", ((Transition) results.getM2UnusedTransitions().iterator().next()).verboseString());
	}

	@Test(expected = HeadlessException.class)
	public void analysisWithoutInitialStatesShowsTheErrorDialog() {
		// Only one machine is drawn, so the second has no initial state. The error dialog this
		// leads to cannot open in a headless test run and raises HeadlessException.
		draw(main.machine1EditingPane, 1);
		main.performReachabilityAnalysis();
	}

	@Test
	public void anEdgeWithoutAMessageStopsTheAnalysisAndTheNextRunSeesEveryState() {
		draw(main.machine1EditingPane, 2, "1  2");
		draw(main.machine2EditingPane, 1);
		// The empty label stops the analysis, and the message names both ends of the edge.
		IllegalStateException e = assertThrows(IllegalStateException.class, main::performReachabilityAnalysis);
		assertEquals("Cannot perform analysis, the edge from 1 to 2 has no message.", e.getMessage());
		((ConnectivityEdge) main.machine1EditingPane.drawingPane.getGraphicsComponents().get(2)).setEdgeLabel("-a");
		assertEquals(2, main.performReachabilityAnalysis().getNumberOfGlobalStates());
	}

	@Test
	public void loadedResultsShowTheSameTabsColoursAndCountsAtASizeThatHoldsThem() throws Exception {
		main.setResults(analyseSmallPair());
		File file = folder.newFile();
		// After saving, the file must already be closed, and loading replaces the pane's last
		// results.
		main.saveDrawingPane(file);
		FSMDrawingPaneTest.assertClosed(file);
		main.readDrawingPane(file);
		ReachabilityResults loaded = main.lastResults;
		// The results panel's second component scrolls a tab pane. Its first tab must be the
		// loaded results pane itself, so the loaded object is what the user sees.
		JTabbedPane tabs = (JTabbedPane) ((JScrollPane) main.resultsPanel.getComponent(1)).getViewport().getView();
		assertEquals(4, tabs.getTabCount());
		assertSame(loaded.getResultsPane(), tabs.getComponentAt(0));
		assertEquals(4, loaded.getNumberOfGlobalStates());
		// After loading, the deadlock is painted red and the unspecified reception orange, as they
		// were before saving.
		assertEquals(Color.RED, globalState(loaded, "(4,3,[],[])").getPaintColor());
		assertEquals(Color.ORANGE, globalState(loaded, "(2,1,[a],[])").getPaintColor());
		FSMDrawingPaneTest.assertHoldsEveryObject(loaded.getResultsPane());

		DraraRexMainPane chain = new DraraRexMainPane();
		// In this chain every message is received and the final pair (3,3) is a deadlock. Its red
		// colour must also survive a save and a load.
		draw(chain.machine1EditingPane, 3, "1 -a 2", "2 -b 3");
		draw(chain.machine2EditingPane, 3, "1 +a 2", "2 +b 3");
		chain.setResults(chain.performReachabilityAnalysis());
		chain.saveDrawingPane(file);
		chain.readDrawingPane(file);
		assertEquals(Color.RED, globalState(chain.lastResults, "(3,3,[],[])").getPaintColor());
	}

	@Test
	public void pointerOverAGlobalStateHighlightsItAndItsSuccessors() {
		ReachabilityResults results = analyseSmallPair();
		GlobalState root = globalState(results, "(1,1,[],[])");
		GlobalState deadlock = globalState(results, "(4,3,[],[])");
		ExplorationStateDrawingPane pane = results.getResultsPane();
		// Moving the pointer over the root highlights it and paints its two successors green,
		// while the deadlock keeps its red.
		pane.mouseMoved(new MouseEvent(pane, MouseEvent.MOUSE_MOVED, 0, 0,
				(int) root.getCenterX(), (int) root.getCenterY(), 0, false));
		assertTrue(root.getIsHighlighted());
		assertEquals(Color.GREEN, globalState(results, "(2,1,[a],[])").getPaintColor());
		assertEquals(Color.GREEN, globalState(results, "(4,1,[c],[])").getPaintColor());
		assertEquals(Color.RED, deadlock.getPaintColor());
		// Moving on to the deadlock removes the root's highlight and returns (4,1,[c]) to black.
		pane.mouseMoved(new MouseEvent(pane, MouseEvent.MOUSE_MOVED, 0, 0,
				(int) deadlock.getCenterX(), (int) deadlock.getCenterY(), 0, false));
		assertFalse(root.getIsHighlighted());
		assertEquals(Color.BLACK, globalState(results, "(4,1,[c],[])").getPaintColor());
	}
}
