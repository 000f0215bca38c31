package com.selnono.sfc.historical.ts1;

import com.selnono.sfc.historical.general.TSValDefDb;

/**
 * Receives TSValDefDb state changes delivered by TSValDefDbCmd after registering with addClient.
 */
public interface TSValDefDbClient {
	/**
	 * Indicates that the TSValDefDb has loaded and is syncronized
	 */
	public void processDefDbComplete(TSValDefDb db);

	/**
	 * Indicates that the TSValDefDb has unloaded records that have failed to load or have been partially loaded.
	 * @param db instance of the TSValDefDb used.
	 */
	public void processDefDbUpdate( TSValDefDb db);
}
