/*
 * Runnable that, when run, passes its stored SubMsg to its SubProcessor's process method.
 */
package com.selnono.sfc.sub;

public class SubCmd implements Runnable {
	protected SubProcessor _subprocessor;
	protected SubMsg       _msg;

	public SubCmd( SubProcessor subprocessor, SubMsg msg ) {
		_subprocessor = subprocessor;
		_msg = msg;
	}

	public void run( ) {
		_subprocessor.process( _msg );
	}

}
