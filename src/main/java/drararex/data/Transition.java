/*
 * A directed edge of one machine that sends or receives a message, leading from a source state to
 * a target state. The explorer reads the message and target to build successor global states and
 * marks each edge it uses as explored.
 */
package drararex.data;

import java.io.Serializable;

public class Transition implements Serializable {
	public static final short SEND = 0;
	public static final short RECEIVE = 1;
	
	protected short transitionType;
	protected String message;
	protected MachineState sourceState;
	protected MachineState targetState;
	
	protected boolean explored = false;
	
	public Transition (short type, MachineState source, MachineState targetState, String message) {
		transitionType = type;
		this.message = message;
		this.sourceState = source;
		this.targetState = targetState;
	}
	
	public String toString () {
		// Any type other than SEND prints as a receive, for example "+ack"; the explorer labels
		// its edges with the same signs.
		String modifier = transitionType == SEND ? "-" : "+";
		return modifier + message;	
	}
	
	public String verboseString () {
		return sourceState.getStateName () + " " + this.toString () + " " + targetState.getStateName ();
	}
	
	public boolean isExplored () {
		return explored;
	}
	
	public void setExplored () {
		explored = true;
	}
	
	public String getMessage () {
		return message;
	}
	
	public MachineState getTargetState () {
		return targetState;
	}
	
	public short getTransitionType () {
		return transitionType;
	}
}
