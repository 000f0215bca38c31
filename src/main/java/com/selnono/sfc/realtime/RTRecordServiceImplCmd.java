/*
 * Runs one service-status callback on a client when a ClientNotifier applies it, choosing
 * processServiceInactive, processServiceInitialized or processServiceInfo from the command code.
 * RTRecordServiceImplEx builds one instance per code and calls setText just before notifying.
 */
package com.selnono.sfc.realtime;

import com.selnono.sfc.realtime.general.RTRecordServiceImpl;
import com.selnono.sfc.realtime.general.RTRecordServiceImplClient;
import com.selnono.utility.ClientNotifierCmd;

class RTRecordServiceImplCmd extends ClientNotifierCmd {
	/** Construct RTRecordServiceImplCmd instance.
	* <p>
	* @param service Service object for which notification command is being created.
	* @param cmd Command type.
	*/
 	public RTRecordServiceImplCmd(RTRecordServiceImpl service, short cmd){
		_service = service;
		_cmd = cmd;
	}
	
	public void setText(String text){
		_text = text;
	}
	
 	/**
 	 * A code matching no case does nothing, and a client that is not an RTRecordServiceImplClient
 	 * makes the cast throw ClassCastException.
 	 */
 	public void execute(Object client){
   	switch (_cmd){
			case RTRecordServiceImplEx.ServiceInactive :
				((RTRecordServiceImplClient)client).processServiceInactive(_service, _text);
				break;
			case RTRecordServiceImplEx.ServiceInitialized : 
				((RTRecordServiceImplClient)client).processServiceInitialized(_service);
				break;
			case RTRecordServiceImplEx.ServiceInfo : 
				((RTRecordServiceImplClient)client).processServiceInfo(_service, _text);
				break;
		}
	}
	
	/* Data */
	protected RTRecordServiceImpl _service;
	protected short _cmd;
	/**
	 * Kept until the next setText, so a later notify reuses the old text; ServiceInitialized never
	 * reads it.
	 */
	String _text;
}
