/*
 * Models a global state of two communicating machines, each with its current state and its queue
 * of sent, unreceived messages, and interns these states in a static registry so that equal ones
 * are one object. The factory methods copy a state and change one machine, then return the
 * registered equal state or register the copy. Recorded successors turn the interned states into
 * the graph the explorer walks.
 */
package drararex.data;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public class ExplorationState implements Serializable {
	
	/**
	 * Index 0 is machine 1 and index 1 is machine 2; the array stays null after the no-argument
	 * constructor.
	 */
	protected ExplorationStateContainer[] machines;
	
	public class NextStateContainer implements Serializable {
		private ExplorationState es;
		private String transitionLabel;
		
		public NextStateContainer (ExplorationState es, String transitionLabel) {
			this.es = es;
			this.transitionLabel = transitionLabel;
		}
		
		public ExplorationState getExplorationState () {
			return es;
		}
		
		public String getTransitionLabel () {
			return transitionLabel;
		}
	}
	
	/**
	 * Not part of equals or hashCode, so an interned state keeps its edges when it is found again.
	 */
	protected Vector nextStates = new Vector ();
	protected boolean explored = false;
	protected boolean stateIsDeadlocked = false;
	/**
	 * Set by the explorer when a machine has receive transitions but none matches the head of the
	 * incoming queue.
	 */
	protected boolean stateIsUnspecifiedReception = false;
	protected Object associatedAttribute = null;
	
	/**
	 * Maps each state to itself, so a lookup with a fresh copy returns the interned instance.
	 */
	protected static HashMap knownExplorationStates;
	protected static int numberOfExplorationStatesCreated;
	
	static {
		knownExplorationStates = new HashMap ();
		numberOfExplorationStatesCreated = 0;
	}
	
	@SuppressWarnings("unchecked")
	public static ExplorationState emptyState (MachineState m1, MachineState m2) {
		ExplorationState es = new ExplorationState (m1, m2);
		// The registry is keyed by the state itself, so only an equal state shares its slot.
		knownExplorationStates.put (es, es);
		return es;
	}
	
	/**
	 * A non-null message is appended to machine 1's queue as a send; null marks a receive, whose
	 * message the caller has already removed from the other queue.
	 */
	@SuppressWarnings("unchecked")
	public static ExplorationState newStateForM1 (ExplorationState stateToExplore, MachineState target, String message) {
		// Replicate the old state
		ExplorationState newState = new ExplorationState (stateToExplore);
		
		// Modify Machine1
		newState.getMachine1 ().setMachineState (target);
		if (message != null) {
			newState.getMachine1 ().appendMessage (message);
		}
	
		// Check to see if state exists, then return it
		ExplorationState foundState = lookForState (newState);
		
		// On a hit the copy is dropped, and the caller gets the instance that already carries
		// edges and the explored flag.
		if (foundState == null) {
			knownExplorationStates.put (newState, newState);
			return newState;
		} else {		
			return foundState;
		}
	}
	
	@SuppressWarnings("unchecked")
	public static ExplorationState newStateForM2 (ExplorationState stateToExplore, MachineState target, String message) {
		// Replicate the old state
		ExplorationState newState = new ExplorationState (stateToExplore);
		
		// Modify Machine2
		newState.getMachine2 ().setMachineState (target);
		if (message != null) {
			newState.getMachine2 ().appendMessage (message);
		}
		
		// Check to see if state exists, then return it
		ExplorationState foundState = lookForState (newState);
		
		if (foundState == null) {
			knownExplorationStates.put (newState, newState);
			return newState;
		} else {
			return foundState;
		}	
	}
	
	private static ExplorationState lookForState (ExplorationState s) {
		// Lookup calls equals, so a state whose hash merely collides is not returned.
		return (ExplorationState) knownExplorationStates.get (s);
	}
	
	public ExplorationState () { }
	
	/**
	 * Copies both containers so that queue edits leave the original intact; flags, edges and
	 * attribute start fresh.
	 */
	public ExplorationState (ExplorationState other) {
		machines = new ExplorationStateContainer[2];
		machines[0] = new ExplorationStateContainer (other.getMachine1 ());
		machines[1] = new ExplorationStateContainer (other.getMachine2 ());
	}
	
	public ExplorationState (MachineState m1, MachineState m2) {
		machines = new ExplorationStateContainer[2];
		machines[0] = new ExplorationStateContainer ();
		machines[1] = new ExplorationStateContainer ();
		machines[0].setMachineState (m1);
		machines[1].setMachineState (m2);
	}
	
	public boolean equals (Object obj) {
		if (!(obj instanceof ExplorationState)) {
			return false;
		}
		ExplorationState es = (ExplorationState) obj;
	
		if (!(this.getMachine1 ().equals (es.getMachine1 ()) && this.getMachine2 ().equals (es.getMachine2 ()))) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * XORs the two container hashes, with machine 2's multiplied by 0x25, so swapping the machines
	 * changes the hash: container hashes 1 and 2 give 37^1^74 = 110, and swapped they give 37^2^37
	 * = 2.
	 */
	public int hashCode () {
		int hash = 0x25;
		hash ^= this.getMachine1 ().hashCode ();
		hash ^= 0x25 * this.getMachine2 ().hashCode ();
		return hash;
	}
	
	public String toString () {
		return "(" + machines[0].getMachineState () + "," + machines[1].getMachineState () + "," +
						 machines[0].getCommunicationChannel () + "," + machines[1].getCommunicationChannel () + ")";
	}
	
	public ExplorationStateContainer getMachine1 () {
		return machines[0];
	}
	
	public ExplorationStateContainer getMachine2 () {
		return machines[1];
	}
	
	public void addNextState (ExplorationState es, String transitionLabel) {
		NextStateContainer nsc = new NextStateContainer (es, transitionLabel);
		nextStates.add (nsc);
	}
	
	public int getNumberOfNextStates () {
		return nextStates.size ();
	}
	
	public Iterator nextStateIterator () {
		return nextStates.iterator ();
	}
	
	public boolean isStateIsDeadlocked() {
		return stateIsDeadlocked;
	}
	
	public void setStateIsDeadlocked() {
		stateIsDeadlocked = true;
	}
	
	public boolean isStateIsUnspecifiedReception() {
		return stateIsUnspecifiedReception;
	}
	
	public void setStateIsUnspecifiedReception() {
		stateIsUnspecifiedReception = true;
	}
	
	public void setExplored () {
		explored = true;
	}
	
	public boolean isExplored () {
		return explored;
	}
	
	public Object getAssociatedAttribute() {
		return associatedAttribute;
	}
	
	public void setAssociatedAttribute(Object associatedAttribute) {
		this.associatedAttribute = associatedAttribute;
	}
	
	/**
	 * Replaces the map rather than clearing it; the explorer calls this at the start of each run.
	 */
	@SuppressWarnings("unchecked")
	public static void resetKnownStates () {
		knownExplorationStates = new HashMap ();
	}
	
}
