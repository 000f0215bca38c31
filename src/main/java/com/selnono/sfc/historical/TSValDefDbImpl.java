/*
 * Registry of field definitions that can be looked up by name through a hashtable and by numeric
 * fid through an array. addDef fills both indexes, and the array grows when a fid exceeds its
 * length. The complete flag is a separate marker that callers set once loading is done.
 */
package com.selnono.sfc.historical;

import com.selnono.sfc.historical.general.TSValDefDb;
import com.selnono.sfc.historical.general.TimeSeriesFidDef;
import com.selnono.sfc.realtime.general.RTRecordService;

import java.util.Enumeration;
import java.util.Hashtable;

public class TSValDefDbImpl implements TSValDefDb
{
  protected Hashtable _defTable;
  /**
   * Indexed directly by fid. Slots for fids that were never added stay null.
   */
  protected TimeSeriesFidDef[] _fidList;
  protected boolean _complete;
  protected String _errorText;
  protected boolean _error;
  
  public TSValDefDbImpl()
  {
    _defTable = new Hashtable();
    _complete = false;
    _fidList = new TimeSeriesFidDef[1800];
  }

  public TSValDefDbImpl(RTRecordService recordService)
  {
    _defTable = new Hashtable();
    _complete = false;
    _fidList = new TimeSeriesFidDef[1800];
  }

  public void addDef(TimeSeriesFidDef def)
  {
    // A second definition with the same name replaces the first in the table, and the same applies
    // to its fid slot below.
    _defTable.put(def.name(),def);
    if (def.fid() >= _fidList.length)
    {
      // The array grows to fid + 20 slots. For example, fid 2000 with length 1800 gives a new
      // length of 2020. A negative fid is not handled and throws ArrayIndexOutOfBoundsException at
      // the store below.
      TimeSeriesFidDef _tmp[] = new TimeSeriesFidDef[def.fid() + 20];
      System.arraycopy(_fidList,0,_tmp,0,_fidList.length);
      _fidList = _tmp;
    }
    _fidList[def.fid()] = def;
  }

  public boolean complete()
  {
    return _complete;
  }

  public TimeSeriesFidDef defById(int fid)
  {
    // Fids past the end of the array return null instead of throwing. A negative fid still reaches
    // the array access.
    if (fid >= _fidList.length)
    {
      return null;
    }

    return _fidList[fid];
  }

  public TimeSeriesFidDef defByName(String name)
  {
    return (TimeSeriesFidDef) _defTable.get(name);
  }

  public Enumeration elements()
  {
    return _defTable.elements();
  }

  public boolean error()
  {
    return _error;
  }

  public String errorText()
  {
    return _errorText;
  }

  public boolean hasDefById(int fid)
  {
    return (defById(fid) != null);
  }

  public boolean hasDefByName(String name)
  {
    return (defByName(name) != null);
  }

  public void setComplete()
  {
    _complete = true;
  }
}
