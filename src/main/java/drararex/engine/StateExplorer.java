package drararex.engine;

import java.util.Iterator;

import drararex.data.ExplorationState;
import drararex.data.ExplorationStateContainer;
import drararex.data.MachineState;
import drararex.data.Transition;

public class StateExplorer {
	/**
	 * A queue longer than this is taken to grow without bound, since every longer queue is a new
	 * state and the exploration would never end.
	 */
	protected static final int MAX_QUEUE_LENGTH = 100;
	
	protected MachineState machine1;
	protected MachineState machine2;
	protected long millisToCompute;
	
	public StateExplorer (MachineState machine1, MachineState machine2) {
		this.machine1 = machine1;
		this.machine2 = machine2;
	}
	
	public synchronized ExplorationState exploreStates () {
		long now = System.currentTimeMillis ();
		
		// Must run before building the initial state, so nodes from an earlier run are not reused.
		ExplorationState.resetKnownStates ();
		ExplorationState initialState = buildInitialState ();
		
		exploreState (initialState);
		
		millisToCompute = System.currentTimeMillis () - now;
		
		return initialState;
	}
	
	public long getMillisToCompute () {
		return millisToCompute;
	}
	
	private ExplorationState buildInitialState () {
		return ExplorationState.emptyState (machine1, machine2);
	}
	
	private void exploreState (ExplorationState stateToExplore) {
		// The explored flag stops revisits, so cycles in the state graph end the recursion.
		if (stateToExplore.isExplored ()) {
			return;
		}
		
		if (stateToExplore.getMachine1 ().getCommunicationChannel ().size () > MAX_QUEUE_LENGTH
				|| stateToExplore.getMachine2 ().getCommunicationChannel ().size () > MAX_QUEUE_LENGTH) {
			throw new IllegalStateException ("Cannot perform analysis, a queue of sent messages grows past "
					+ MAX_QUEUE_LENGTH + " messages.");
		}
		
		// Set before expanding, so a successor that leads back here returns at once.
		stateToExplore.setExplored ();
		
		// Order fixes the order of next-state edges: M1 sends, M1 receives from M2's queue, M2
		// sends, M2 receives from M1's queue.
		examineM1 (stateToExplore);
		examineC2ForM1 (stateToExplore);
		examineM2 (stateToExplore);
		examineC1ForM2 (stateToExplore);
		
		checkForDeadlock (stateToExplore);
		
		// The exploration ends here if this state represents a deadlock
		if (stateToExplore.isStateIsDeadlocked ()) {
			return;
		}
		
		Iterator nextStateIter = stateToExplore.nextStateIterator ();
		
		while (nextStateIter.hasNext ()) {
			ExplorationState.NextStateContainer nsc = (ExplorationState.NextStateContainer) nextStateIter.next ();
			
			// Depth-first recursion, one stack frame per new state along a path; a queue growing
			// without limit is stopped above before it exhausts the stack.
			exploreState  (nsc.getExplorationState ());
		}
	}
	
	private void examineM1 (ExplorationState stateToExplore) {
		Iterator transitionIterator = stateToExplore.getMachine1 ().getMachineState ().getSendTransitions ();
		
		while (transitionIterator.hasNext ()) {
			Transition sendTransition = (Transition) transitionIterator.next ();
			
			ExplorationState newState = ExplorationState.newStateForM1 (stateToExplore, sendTransition.getTargetState (), sendTransition.getMessage ());
			stateToExplore.addNextState (newState, "M1: -" + sendTransition.getMessage ());
			
			sendTransition.setExplored ();
		}
		
		stateToExplore.getMachine1 ().getMachineState ().setExplored ();
		stateToExplore.getMachine2 ().getMachineState ().setExplored ();
	}
	
	private void examineC2ForM1 (ExplorationState stateToExplore) {
		String currentMessage = stateToExplore.getMachine2 ().peekFirstMessage ();
		
		// Case: Machine2 has not sent any messages...
		if (currentMessage == null) {
			return;
		}
		
		ExplorationState newStateBasedOnReceive = null;
		String allowedToReceiveMessage;
		boolean messageFound = false;
		
		Iterator receivesTransitionsInM1 = stateToExplore.getMachine1 ().getMachineState ().getReceiveTransitions ();
		
		while (receivesTransitionsInM1.hasNext ()) {
			// True only if the machine has at least one receive transition; a state with none is
			// never flagged for unspecified reception.
			messageFound = true;
			
			Transition receiveTransition = (Transition) receivesTransitionsInM1.next ();
			allowedToReceiveMessage = receiveTransition.getMessage ();
			
			if (allowedToReceiveMessage.equals (currentMessage)) {
				// Message is accepted by Machine1!
				ExplorationState tempState = new ExplorationState (stateToExplore);
				tempState.getMachine2 ().getCommunicationChannel ().remove (0);
				
				// A null message means newStateForM1 changes only the target state and appends
				// nothing.
				newStateBasedOnReceive = ExplorationState.newStateForM1 (tempState, receiveTransition.getTargetState (), null);
				stateToExplore.addNextState (newStateBasedOnReceive, "M1: +" + currentMessage);
				
				receiveTransition.setExplored ();
			}
		}	
		
		// If the message hasn't been accepted, then the user has attempted to
		// send a message that has no valid receive transition source.
		if (messageFound && newStateBasedOnReceive == null) {
			stateToExplore.setStateIsUnspecifiedReception ();
		}
	}
	
	private void examineM2 (ExplorationState stateToExplore) {
		Iterator transitionIterator = stateToExplore.getMachine2 ().getMachineState ().getSendTransitions ();
		
		while (transitionIterator.hasNext ()) {		
			Transition sendTransition = (Transition) transitionIterator.next ();

			ExplorationState newState = ExplorationState.newStateForM2 (stateToExplore, sendTransition.getTargetState (), sendTransition.getMessage ());
			stateToExplore.addNextState (newState, "M2: -" + sendTransition.getMessage ());
			
			sendTransition.setExplored ();
		}
		
		stateToExplore.getMachine1 ().getMachineState ().setExplored ();
		stateToExplore.getMachine2 ().getMachineState ().setExplored ();
	}
	
	private void examineC1ForM2 (ExplorationState stateToExplore) {
		String currentMessage = stateToExplore.getMachine1 ().peekFirstMessage ();
		
		// Case: Machine1 has not sent any messages...
		if (currentMessage == null) {
			return;
		}
		
		ExplorationState newStateBasedOnReceive = null;
		String allowedToReceiveMessage;
		boolean messageFound = false;
		
		Iterator receivesTransitionsInM2 = stateToExplore.getMachine2 ().getMachineState ().getReceiveTransitions ();
		
		while (receivesTransitionsInM2.hasNext ()) {
			messageFound = true;
			
			Transition receiveTransition = (Transition) receivesTransitionsInM2.next ();
			allowedToReceiveMessage = receiveTransition.getMessage ();
			
			if (allowedToReceiveMessage.equals (currentMessage)) {
				// Message is accepted by Machine2!
				ExplorationState tempState = new ExplorationState (stateToExplore);
				tempState.getMachine1 ().getCommunicationChannel ().remove (0);
				
				newStateBasedOnReceive = ExplorationState.newStateForM2 (tempState, receiveTransition.getTargetState (), null);
				stateToExplore.addNextState (newStateBasedOnReceive, "M2: +" + currentMessage);
				
				receiveTransition.setExplored ();
			}
		}	
		
		// If the message hasn't been accepted, then the user has attempted to
		// send a message that has no valid receive transition source.
		if (messageFound && newStateBasedOnReceive == null) {
			stateToExplore.setStateIsUnspecifiedReception ();
		}
	}
	
	private void checkForDeadlock (ExplorationState s) {
		// Any successor at all, even one back to an explored state, rules out deadlock.
		if (s.getNumberOfNextStates () > 0) {
			// This state cannot be a deadlock as it still has next states to explore.
			return;
		}
		
		ExplorationStateContainer m1 = s.getMachine1 ();
		ExplorationStateContainer m2 = s.getMachine2 ();
		
		int m1TransmissionSize = m1.getCommunicationChannel ().size ();
		int m2TransmissionSize = m2.getCommunicationChannel ().size ();
		
		boolean somethingIsBeingSent = m1TransmissionSize > 0 || m2TransmissionSize > 0;
		
		// No successors but a non-empty queue is a stuck reception, not counted as a deadlock
		// here.
		if (somethingIsBeingSent) {
			// This state cannot be a deadlock as at least one of the communication channels has messages in it.
			return;
		}
		
		// It seems this state has no next states and no messages being sent.  This is thus a deadlock.
		s.setStateIsDeadlocked ();
	}
}
