/*
 * Holds one boolean flag that is written under the object's own lock by the constructor and both
 * setters.
 */
package com.mm.android.direct.intelbrasPad.push;

public class Event {
	
	// event set or not
    public boolean bSet = false;
	
	// constructor
	public Event(boolean set) {
		synchronized(this) {
			this.bSet = set;
		}
	}
	
	// set
	public void setEvent() {
		synchronized(this) {
			this.bSet = true;
		}
	}
	
	// reset
	public void resetEvent() {
		synchronized(this) {
			this.bSet = false;
		}
	}
}
