package com.selnono.sfc.inserts.general;

import java.util.Enumeration;

// This is the general interface for a pool of InsertServices, ie, display titles, chart, etc.
// It allows a client to both obtain the list of all services and to listen for the adding
// and dropping of insert services.
public interface InsertServicePool
{
	public String name()					;
	public int count()						;
	public boolean has( String _name )		;
	public boolean hasClient( InsertServicePoolClient _client );
	public void addClient( InsertServicePoolClient _client )   ;
	public void dropClient( InsertServicePoolClient _client )  ;
	public InsertService service( String name )		;
	/**
	 * put() takes a service but remove() takes only its name, so a caller needs just the key to
	 * drop one.
	 */
	public void put( InsertService _service ) 		;
	public void remove( String _insertServiceName )		;
	/**
	 * The enumeration is untyped; its elements are the InsertServices held by the pool.
	 */
	public Enumeration elements()		;
}
