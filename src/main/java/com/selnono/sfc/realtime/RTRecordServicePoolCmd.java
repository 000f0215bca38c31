/*
 * Tells pool clients that a service was added or dropped. It holds no service itself and reads the
 * pool's last added or dropped service when it executes, so the pool must set that field before it
 * notifies.
 */
package com.selnono.sfc.realtime;

import com.selnono.sfc.realtime.general.RTRecordServicePoolClient;
import com.selnono.utility.ClientNotifierCmd;

class RTRecordServicePoolCmd extends ClientNotifierCmd {
   protected RTRecordServicePoolImpl _pool;
   protected short _type;

   public void execute(Object c) {
      // Any type other than AddCmd, including DropCmd, is delivered as a drop.
      if (_type == RTRecordServicePoolImpl.AddCmd) {
         ((RTRecordServicePoolClient) c).processRTRecordServiceAdd(_pool,
               _pool.lastServiceAdded());
      }
      else {
         ((RTRecordServicePoolClient) c).processRTRecordServiceDrop(_pool,
               _pool.lastServiceDropped());
      }
   }

   public RTRecordServicePoolCmd(RTRecordServicePoolImpl pool, short type) {
      _pool = pool;
      _type = type;
   }
}
