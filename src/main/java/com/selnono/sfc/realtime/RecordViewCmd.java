/*
 * Passes its stored event code to indicateEvent on each notified object, which must be a
 * RecordViewImpl.
 */
package com.selnono.sfc.realtime;

import com.selnono.utility.ClientNotifierCmd;

class RecordViewCmd extends ClientNotifierCmd {
   protected short _event;

   public RecordViewCmd(short event) {
      _event = event;
   }

   public void execute(Object o) {
      ((RecordViewImpl) o).indicateEvent(_event);
   }
}
