/*
 * Keeps an ordered list of RTField references for one record in a Vector with initial capacity 20.
 * Name and fid lookups scan from the front and return the first match. Fields can be added
 * directly or resolved through the record, which putFieldByName and putFieldByFid cast to
 * RTRecordImplEx. reinitialize empties the list so it can be reused for another record.
 */
package com.selnono.sfc.realtime.general;

import com.selnono.sfc.realtime.RTRecordImplEx;

import java.util.Enumeration;
import java.util.Vector;

public class RTFieldUpdateList
{
	
	public RTFieldUpdateList()
	{
		_record = null;
		_vector = new Vector(20);
	}
	
	public RTFieldUpdateList(RTRecordImpl record)
	{
		_record = record;
		_vector = new Vector(20);
	}

	public RTRecordImpl record()
	{
		return _record;
	}

	public int	count()
	{
		return _vector.size();
	}

	/**
	 * RTField defines no equals, so this tests for the same object, not for an equal fid.
	 */
	public boolean	hasField( RTField	field)
	{
		return(_vector.contains(field));
	}

	public boolean	hasFieldByName( String	name)
	{
		Enumeration	elements = _vector.elements();
		while(elements.hasMoreElements())
		{
			if(((RTField)elements.nextElement()).name().equals(name))
				return true;
		}
		return false;
	}

	public boolean	hasFieldByFid( int				fid)
	{
		Enumeration	elements = _vector.elements();
		while(elements.hasMoreElements())
		{
			if(((RTField)elements.nextElement()).fid() == fid)
				return true;
		}
		return false;
	}

	/**
	 * iTh(1) returns the first element; an index of 0 or past count() makes Vector.elementAt
	 * throw.
	 */
	public RTField	iTh( int	index)		//index starting 1
	{
		return((RTField)_vector.elementAt(index-1));
	}

	public RTField	fieldByName ( String	name)		//returns null if the list has no such field
	{
		Enumeration		elements = _vector.elements();
		while(elements.hasMoreElements())
		{
			RTField		field = (RTField)elements.nextElement();
			if(field.name().equals(name))
				return field;
		}
		return null;
	}

	public RTField	fieldByFid( int					fid)		//returns null if the list has no such field
	{
		Enumeration		elements = _vector.elements();
		while(elements.hasMoreElements())
		{
			RTField		field = (RTField)elements.nextElement();
			if(field.fid() == fid)
				return field;
		}
		return null;
	}

	
	
	/**
	 * No duplicate check: adding the same field twice makes it appear twice in count() and iTh.
	 */
	public void	 putField( RTField	field)
	{
		_vector.addElement(field);
	}


	public void	putFieldByName( String	name)
	{
		// Throws ClassCastException unless the record is an RTRecordImplEx; whatever the record
		// returns is appended as is.
		RTRecordImplEx recordEx = (RTRecordImplEx)_record; 
		_vector.addElement(recordEx.fieldByName(name));
	}


	public void	putFieldByFid( int		fid)
	{
		RTRecordImplEx recordEx = (RTRecordImplEx)_record; 
		_vector.addElement(recordEx.field(fid));
	}

	
	public void	reinitialize( RTRecordImpl record)
	{
		_record = record;
		// setSize(0) drops every entry but keeps the Vector's allocated capacity for reuse.
		_vector.setSize(0);
	}

	/**
	 * Returns the live Vector, so changes made through it alter this list.
	 */
	public Vector	vector()
	{
		return _vector;
	}

	
	
	///		Instance variables

	private RTRecordImpl _record;
	private Vector		_vector;

}
