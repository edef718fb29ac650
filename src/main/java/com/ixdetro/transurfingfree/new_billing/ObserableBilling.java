/*
 * Process-wide observable, created eagerly; updateValue marks it changed before notifying, since
 * notifyObservers does nothing unless the changed flag is set.
 */
package com.ixdetro.transurfingfree.new_billing;

import java.util.Observable;

public class ObserableBilling extends Observable{
	private static ObserableBilling instance = new ObserableBilling();
    
    public static ObserableBilling getInstance() {
		return instance;
	}
    
    public void updateValue(Object data) {
          synchronized (this) {
             setChanged();
             notifyObservers(data);
          }
    }
}
