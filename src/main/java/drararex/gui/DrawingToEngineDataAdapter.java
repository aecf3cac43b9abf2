package drararex.gui;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import drararex.data.MachineState;
import drararex.data.Transition;

/**
 * DrawingToEngineDataAdapter creates the engine's model
 * of the system from the drawing.
 *
 */
public class DrawingToEngineDataAdapter {

	/**
	 * This class provides a mapping from LabeledState objects to
	 * MachineStates that are created by this class.
	 *
	 */
	class LabeledStateMachineStateAssociation {
		private LabeledState ls;
		private MachineState ms;
		public LabeledStateMachineStateAssociation(LabeledState ls,
				MachineState ms) {
			this.ls = ls;
			this.ms = ms;
		}
		public LabeledState getLs() {
			return ls;
		}
		public MachineState getMs() {
			return ms;
		}
	}



	/**
	 * Only setInitial assigns this, so it stays null until setInitial has been called.
	 */
	protected MachineState initial;
	
	/**
	 * Keyed by the MachineState itself, so only states with the same name share one entry.
	 */
	protected HashMap knownStates = new HashMap();
	protected ArrayList knownTransitions = new ArrayList();
	/**
	 * Work list of state associations. It is swapped for a fresh list on each pass, so entries
	 * added during a pass wait for the next one.
	 */
	protected ArrayList statesToBeExplored = new ArrayList();
	
	/**
	 * Construct a new DrawingToEngineDataAdapter object
	 */
	public DrawingToEngineDataAdapter() {
		super();
	}


	
	/**
	 * Explore each of the states in the system until each path has
	 * reached 'end'.
	 */
	public void exploreAllStates() {
		// Each pass handles the states queued by the previous one. The loop ends on the first pass
		// that finds nothing queued.
		while (exploreStates()) {
			// Loop, perform work
		}
	}
	
	/**
	 * Answer the initial state of the system
	 * @return the initial state of the system
	 */
	public MachineState getInitialState() {
		return initial;
	}
	
	/**
	 * Take the specified LabeledState and make it the initial
	 * state of our system.
	 * @param l1 the initial LabeledState of our system
	 */
	public void setInitial (LabeledState l1) {
		// Create a new machine state and set the state name
		MachineState ms = new MachineState();
		ms.setStateName(l1.getStateLabel());
		// Create the Association for exploration later
		LabeledStateMachineStateAssociation lsmsa =
			new LabeledStateMachineStateAssociation(l1, ms);
		// Queued now, so the first exploreStates pass expands the initial state.
		statesToBeExplored.add(lsmsa);
		// Set the initial state of our System
		initial = ms;
	}
	

	/**
	 * Answer a collection of all of the MachineStates which have
	 * not been explored.
	 * @return a collection of all of the MachineStates which have
	 * not been explored
	 */
	public Collection getUnusedStates () {
		ArrayList unusedStates = new ArrayList();
		// Only states already put in knownStates are checked, and a state gets there only once it
		// is reached in the drawing from the initial state.
		Iterator iter = knownStates.values().iterator();
		while (iter.hasNext()) {
			MachineState ms = (MachineState)iter.next();
			if (!ms.isExplored()) {
				unusedStates.add(ms);
			}
		}
		return unusedStates;
	}


	/**
	 * Answer a collection of all of the Transitions which have not
	 * been explored.
	 * @return a collection of all of the Transitions which have not
	 * been explored
	 */
	public Collection getUnusedTransitions () {
		ArrayList unusedTransitions = new ArrayList();
		Iterator iter = knownTransitions.iterator();
		while (iter.hasNext()) {
			Transition tx = (Transition)iter.next();
			if (!tx.isExplored()) {
				unusedTransitions.add(tx);
			}
		}
		return unusedTransitions;
	}
		
	/**
	 * Answer a collection of all of the states which must be explored.
	 * @return a collection of all of the states which must be explored
	 */
	protected Collection getAllStatesToBeExplored() {
		// Hands back the current batch and installs an empty list. Targets queued while this batch
		// is explored therefore land in the new list.
		ArrayList copy = new ArrayList();
		copy.addAll(statesToBeExplored);
		statesToBeExplored = new ArrayList();
		return copy;
	}


	/**
	 * Create a Transition from the given ConnectivityEdge and the
	 * specified source and target MachineStates.
	 * @param edge the ConnectivityEdge to create a Transition for
	 * @param source the source MachineState
	 * @param target the target MachineState
	 * @return a Transition representing the ConnectivityEdge
	 */
	private Transition createTransition(ConnectivityEdge edge,
				MachineState source, MachineState target) {
		String edgeLabel = edge.getEdgeLabel();
		// An edge left without a message cannot become a transition
		if (edgeLabel.length() == 0) {
			throw new IllegalStateException("Cannot perform analysis, the edge from "
					+ source + " to " + target + " has no message.");
		}
		short edgeType;
		// A leading "-" marks a send, anything else a receive
		if (edgeLabel.startsWith("-")) {
			edgeType = Transition.SEND;
		} else {
			edgeType = Transition.RECEIVE;
		}
		// Strip the sign off of the transition
		edgeLabel = edgeLabel.substring(1);
		Transition t = new Transition (edgeType, source, target, edgeLabel);
		// The source state owns the new transition as well as the caller's list.
		source.addTransition(t);
		return t;
	}


	/**
	 * Explore the specified labeled state.
	 * @param lsmsa the labeled state to be explored
	 */
	private void exploreLabeledState (LabeledStateMachineStateAssociation
			lsmsa) {
		// Grab the underlying objects from the arguments
		LabeledState ls = lsmsa.getLs();
		// The explored flag sits on the drawing object. It must be cleared between runs, for
		// example with FSMDrawingPane.resetObjects, or nothing gets expanded.
		if (ls.isExplored()) {
			// This state has already been done
			return;
		} else {
			ls.setExplored(true);
		}
		MachineState source = lsmsa.getMs();
		// Find the associated ConnectivityEdges
		Iterator iter = ls.getAssociatedDrawable().iterator();
		while (iter.hasNext()) {
			Drawable d = (Drawable)iter.next();
			if (!(d instanceof ConnectivityEdge)) {
				continue;
			}
			
			// Get the edge
			ConnectivityEdge edge = (ConnectivityEdge)d;
			// Edges that end at this state are incoming. Only outgoing edges become transitions,
			// and a self-loop is skipped as well.
			if (edge.getTarget().equals(ls)) {
				// There is an edge here,
				// but it's not one we need to explore.
				continue;
			}
			// Create a MachineState for the target,
			// reusing a known one if present
			MachineState target = new MachineState();
			target.setStateName(edge.getTarget().getStateLabel());
			// Reuse is matched by state name. A new target is registered at once, so a target
			// reached again before it is explored gets the same MachineState.
			if (knownStates.containsKey(target)) {
				target = (MachineState)knownStates.get(
						target);
			} else {
				knownStates.put(target, target);
			}
			// Place the target in the list of states
			// to be explored
			LabeledStateMachineStateAssociation toBeExplored =
				new LabeledStateMachineStateAssociation(edge.getTarget(),
						target);
			// The target is queued even when it has been seen before. exploreLabeledState returns
			// early for a LabeledState already marked explored.
			statesToBeExplored.add(toBeExplored);
			// Create a transition and place it in the table
			Transition t = createTransition(edge, source, target);
			knownTransitions.add(t);
		}
	}

	
	/**
	 * Explore all of the states which need to be explored.
	 */
	private boolean exploreStates() {
		// Get all of the states which must be explored
		Collection toExplore = getAllStatesToBeExplored();
		// An empty batch is the only thing that stops exploreAllStates.
		if (toExplore.size() == 0) {
			// There are no more states to explore
			return false;
		} else {
			Iterator iter = toExplore.iterator();
			while (iter.hasNext()) {
				LabeledStateMachineStateAssociation lsmsa =
					(LabeledStateMachineStateAssociation)iter.next();
				exploreLabeledState(lsmsa);
				// Registers the initial state; targets are registered when they are first reached.
				knownStates.put(lsmsa.getMs(),
								lsmsa.getMs());
			}
			return true;
		}
	}
	

}
