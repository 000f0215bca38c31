/*
 * Command that a ClientNotifier runs against each service client. Codes 1 to 4 call the sync,
 * stale, info and inactive callbacks with the stored service, and any other code, including 0,
 * does nothing.
 */
package com.selnono.sfc.realtime;

import com.selnono.sfc.realtime.general.RTRecordService;
import com.selnono.sfc.realtime.general.RTRecordServiceClient;
import com.selnono.utility.ClientNotifierCmd;

class RTRecordServiceCmd extends ClientNotifierCmd {
    public RTRecordServiceCmd(RTRecordService service, short cmd) {
        _service = service;
        _cmd = cmd;
    }

    /**
     * Each client is cast to RTRecordServiceClient, so a client of another type makes the cast
     * throw ClassCastException.
     */
    public void execute (Object client) {
        switch (_cmd) {
            case 1:
                 ((RTRecordServiceClient) client).processServiceSync(_service);
                 break;
            case 2:
                 ((RTRecordServiceClient) client).processServiceStale(_service);
                 break;
            case 3:
                 ((RTRecordServiceClient) client).processServiceInfo(_service);
                 break;
            case 4:
                 ((RTRecordServiceClient) client).processServiceInactive(_service);
                 break;
            default:
                 break;                 
        }
    }

    protected short _cmd;
    protected RTRecordService _service;    
}
