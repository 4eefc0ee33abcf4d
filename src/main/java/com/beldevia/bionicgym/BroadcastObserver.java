/*
 * An Observable whose holder can notify all registered observers, with no argument, in one call.
 */
package com.beldevia.bionicgym;

import java.util.Observable;

public class BroadcastObserver extends Observable {
   public void triggerObservers() {
      // setChanged must come first, because Observable.notifyObservers does nothing unless the
      // changed flag is set, and it clears the flag afterwards.
      setChanged();
      notifyObservers();
   }
}
