package com.selnono.sfc.inserts.general;

// This is the interface for a insert.  This is typically an image which can be
// added into the full screen video stream to brand, identify, or add information
// to a tv station.   
public interface Insert
{
	public void setItemName( String name)	;
	public void setData( byte[] _data)		;
	public String getItemName()				;
	public byte[] getData()					;
	public int identifier()					;
	public InsertService getService()		;	
	public String text()					;
	/**
	 * The result is reported later through the InsertClient that was passed to
	 * InsertService.newInsert().
	 */
	public void write()						;	
}
