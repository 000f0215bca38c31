/*
 * Insert request holding a symbol and bytes, whose indicate methods report success or a failure
 * text.
 */
package com.selnono.sfc.realtime.general;

public interface PubInsertRequest {

	public String symbol();
	public byte[] data();
	public boolean indicateSucceeded(String aSymbol);
	public boolean indicateFailed(String anErrorText);
	public String errorText();
};
