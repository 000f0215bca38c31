/*
 * Command that a ClientNotifier runs once per registered client. The type code, taken from the
 * constants in RTRecordImplEx, selects one of the three RTRecordImplClient callbacks for the
 * stored record. The text given to setText reaches only the inactive callback.
 */
package com.selnono.sfc.realtime;

import com.selnono.sfc.realtime.general.RTRecordImpl;
import com.selnono.sfc.realtime.general.RTRecordImplClient;
import com.selnono.utility.ClientNotifierCmd;

class RTRecordImplCmd extends ClientNotifierCmd {
    protected RTRecordImpl _rec;
    protected int _type;

    public RTRecordImplCmd(RTRecordImpl rec, int type) {
        _type = type;
        _rec = rec;
    }

    public void setText(String text) {
        _text = text;
    }

    /**
     * Any other type does nothing, and a client that is not an RTRecordImplClient makes the cast
     * throw ClassCastException.
     */
    public void execute(Object client) {
        switch (_type) {
            case RTRecordImplEx.HasEventClientCmd:
                ((RTRecordImplClient) client).processHasEventClient(_rec);
                break;
            case RTRecordImplEx.NotHasEventClientCmd:
                ((RTRecordImplClient) client).processNotHasEventClient(_rec);
                break;
            case RTRecordImplEx.RecordInactiveClientCmd:
                ((RTRecordImplClient) client).processRecordInactive(_rec, _text);
                break;
            default:
                break;
        }
    }

    /**
     * Starts empty, so an inactive notice sent before any setText passes an empty string rather
     * than null.
     */
    protected String _text = "";
}
