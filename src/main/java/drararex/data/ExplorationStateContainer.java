/*
 * Holds one machine's side of a global state: its current state and the FIFO queue of messages it
 * has sent that the peer has not yet consumed. Messages are appended at the tail, and the explorer
 * removes index 0 on receive. Equality covers the state and the queue contents in order, so the
 * same messages in a different order make a distinct state.
 */
package drararex.data;

import java.io.Serializable;
import java.util.NoSuchElementException;
import java.util.Vector;

public class ExplorationStateContainer implements Serializable {
	protected MachineState machineState;
	protected Vector communicationChannel;
	/**
	 * High-water mark of the queue length; it is excluded from equals and hashCode.
	 */
	protected int channelMaxSize;
	
	public ExplorationStateContainer () {
		communicationChannel = new Vector ();
		channelMaxSize = 0;
	}
	
	/**
	 * Copies the queue into a new Vector so that edits to the copy leave the original intact; the
	 * machine state is shared by reference.
	 */
	public ExplorationStateContainer (ExplorationStateContainer other) {
		this.machineState = other.getMachineState ();
		this.communicationChannel = new Vector (other.getCommunicationChannel ());
		this.channelMaxSize = other.getChannelMaxSize ();
	}
	
	public MachineState getMachineState() {
		return machineState;
	}
	
	public void setMachineState(MachineState machineState) {
		this.machineState = machineState;
	}
	
	public Vector getCommunicationChannel () {
		return communicationChannel;
	}
	
	public void appendMessage (String message) {
		communicationChannel.add (message);
		if (communicationChannel.size () > channelMaxSize) {
			channelMaxSize = communicationChannel.size ();
		}
	}
	
	/**
	 * Returns null for an empty queue by catching the exception that firstElement throws.
	 */
	public String peekFirstMessage () {
		try {
			return (String) communicationChannel.firstElement ();	
		} catch (NoSuchElementException n) {
			return null;
		}
	}
	
	public int getChannelMaxSize () {
		return channelMaxSize;
	}
	
	public boolean equals (Object obj) {
		if (!(obj instanceof ExplorationStateContainer)) {
			return false;
		}
	
		ExplorationStateContainer other = (ExplorationStateContainer) obj;
		
		if (!this.machineState.equals (other.getMachineState ())) {
			return false;
		}
		
		if (!this.communicationChannel.equals (other.getCommunicationChannel ())) {
			return false;
		}
		
		return true;
	}
	
	public int hashCode () {
		int hash = 0x25;
		hash ^= machineState.hashCode ();
		hash ^= 0x25 * communicationChannel.hashCode ();
		return hash;
	}
}
