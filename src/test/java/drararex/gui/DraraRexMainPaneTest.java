package drararex.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class DraraRexMainPaneTest {

	private final DraraRexMainPane main = new DraraRexMainPane();

	/** Draws states 1..n and edges such as "1 -a 2" in a pane, and makes state 1 initial. */
	static void draw(FSMEditingPane editingPane, int n, String... edges) {
		FSMDrawingPane pane = editingPane.drawingPane;
		LabeledState[] states = new LabeledState[n + 1];
		for (int i = 1; i <= n; i++) {
			states[i] = new LabeledState("" + i);
			states[i].setFrame(80 * i, 40, 50, 50);
			pane.addDrawingObject(states[i]);
		}
		for (String edge : edges) {
			String[] parts = edge.split(" ");
			ConnectivityEdge ce = new ConnectivityEdge(states[Integer.parseInt(parts[0])],
					states[Integer.parseInt(parts[2])]);
			ce.setEdgeLabel(parts[1]);
			pane.addDrawingObject(ce);
		}
		pane.selectedObject = states[1];
		pane.setSelectedAsInitial.actionPerformed(null);
	}

	static List<String> globalStates(ReachabilityResults results, boolean deadlocked) {
		List<String> names = new ArrayList<String>();
		for (Object o : results.getResultsPane().getGraphicsComponents()) {
			if (o instanceof GlobalState
					&& ((GlobalState) o).getExplorationState().isStateIsDeadlocked() == deadlocked) {
				names.add(((GlobalState) o).getExplorationState().toString());
			}
		}
		return names;
	}

	@Test
	public void statesReachedFromTwoStatesStandForOneMachineState() {
		draw(main.machine1EditingPane, 5, "1 -a 2", "1 -b 3", "2 -c 4", "3 -c 4", "4 -d 5");
		draw(main.machine2EditingPane, 4, "1 +b 2", "2 +c 3", "3 +d 4");
		ReachabilityResults results = main.performReachabilityAnalysis();
		assertEquals("[(5,4,[],[])]", globalStates(results, true).toString());
		assertTrue(results.getM1UnusedStates().isEmpty());
		assertTrue(results.getM1UnusedTransitions().isEmpty());
		assertTrue(results.getM2UnusedStates().isEmpty());
		assertTrue(results.getM2UnusedTransitions().isEmpty());
	}
}
