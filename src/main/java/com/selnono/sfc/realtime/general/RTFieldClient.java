package com.selnono.sfc.realtime.general;

public interface RTFieldClient
{
	/**
	 * This method is called whenever an update to a field is received
	 * @param field the field that was updated
	 */
	public void processFieldUpdate( RTField	field);

	
}
