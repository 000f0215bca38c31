/*
 * Receives each SubMsg that a SubCmd hands over when run.
 */
package com.selnono.sfc.sub;

public interface SubProcessor {
	public void process( SubMsg msg );
}
