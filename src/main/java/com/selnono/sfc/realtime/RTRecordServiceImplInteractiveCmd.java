/*
 * A notifier command that delivers one of two callbacks to each client passed to execute. The
 * constructor sets only the service and the code, so setRecord or setInsertRequest must be called
 * before notifying, or the client receives null.
 */
package com.selnono.sfc.realtime;

import com.selnono.sfc.realtime.general.PubInsertRequest;
import com.selnono.sfc.realtime.general.RTRecordImpl;
import com.selnono.sfc.realtime.general.RTRecordServiceImpl;
import com.selnono.sfc.realtime.general.RTRecordServiceImplInteractiveClient;
import com.selnono.utility.ClientNotifierCmd;

public class RTRecordServiceImplInteractiveCmd extends ClientNotifierCmd {
   protected short _cmd;
   protected RTRecordServiceImpl _service;
   protected RTRecordImpl _record;
   protected PubInsertRequest _insertRequest;

   public RTRecordServiceImplInteractiveCmd(RTRecordServiceImpl service,
         short cmd) {
      _service = service;
      _cmd = cmd;
   }

   public void setRecord(RTRecordImpl record) {
      _record = record;
   }

   public void setInsertRequest(PubInsertRequest request) {
      _insertRequest = request;
   }

   public void execute(Object client) {
      // Code 0 means a new record and 1 means an insert request, the same numbering as the
      // adapter's tags. Any other code does nothing.
      switch (_cmd) {
         case 0:
            ((RTRecordServiceImplInteractiveClient) client).processNewRecordImpl(
                  _service, _record); 
            break;
         case 1:
            ((RTRecordServiceImplInteractiveClient) client).processInsertRequest(
                  _service, _insertRequest);
            break;
      }
   }
}
