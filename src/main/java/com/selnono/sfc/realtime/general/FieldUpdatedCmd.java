package com.selnono.sfc.realtime.general;

import com.selnono.utility.ClientNotifierCmd;

/**
 * ClientNotifierCmd used notify the ProcessFieldUpdate function.
 *
 */
class FieldUpdatedCmd extends ClientNotifierCmd
{
	/**
	 * Constructor.
     * @param aField the field that has been updated.
     */
	public FieldUpdatedCmd(RTField aField)
	{
		// Every client passed to execute must be an RTFieldClient, or the cast throws
		// ClassCastException.
		super();
		// Only the reference is kept, so the client sees the field as it is when execute runs.
		_field = aField;
	}
	
    /** 
     * Execute the command.
     * note, only clients used to monitor RTFields will actually receive this notification
     * @param aClient a client object
     */
	public void execute(Object aClient)
	{
			((RTFieldClient)aClient).processFieldUpdate(_field);
	}

    /**
     * pointer to the field object as passed in the constructor. 
     */
	private RTField _field;
}
