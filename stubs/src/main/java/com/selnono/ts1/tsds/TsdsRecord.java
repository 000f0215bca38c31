package com.selnono.ts1.tsds;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Vector;
import java.util.zip.CRC32;

/**
 * STAND-IN for the outside time-series record decoder, which can't be had here. It is written
 * from this project's calls, and its layout is ours: printable ASCII only, since a record
 * travels as Marketfeed text in fields ROW64_1 to ROW64_14, 64 characters each, joined into one
 * blob of 896. The blob is a row of items, each a tag letter, its text, and '|':
 * <pre>
 *   V1|                          the layout version; always first
 *   Fric|                        the fact-directory RIC (fact 'P'); the fids are then in it
 *   Ifid,fid,...|                the fid of each value of a sample
 *   Syyyymmdd,value,value,...|   a sample, newest first; each value is Dnumber (a double),
 *                                Inumber (an integer), Ttext (text), or empty when absent
 *   Rric|                        a secondary RIC, holding older samples; oldest last
 *   Eyyyymmdd,text|              an event, newest first
 * </pre>
 * Text holds no ',' or '|'. The rest of the blob after the last item is spaces (or NULs).
 */
public class TsdsRecord
{
  String _factRic;
  int[] _fids;
  Vector _samples = new Vector();
  Vector _secRics = new Vector();
  TsdsEvent _events;
  int _next;

  public static TsdsRecord decode(byte[] data) throws TsdsException
  {
    if (data == null)
      throw new TsdsException("No time-series data");
    String blob = new String(data, java.nio.charset.StandardCharsets.ISO_8859_1);
    if (!blob.startsWith("V1|"))
      throw new TsdsException("Not a time-series record");
    TsdsRecord r = new TsdsRecord();
    TsdsEvent lastEvent = null;
    int pos = 3;
    while (pos < blob.length() && blob.charAt(pos) > ' ')
    {
      int end = blob.indexOf('|', pos);
      if (end < 0)
        throw new TsdsException("Unended item at " + pos);
      char tag = blob.charAt(pos);
      String[] parts = blob.substring(pos + 1, end).split(",", -1);
      switch (tag)
      {
        case 'F':
          r._factRic = parts[0];
          break;
        case 'I':
          r._fids = new int[parts.length];
          for (int i = 0; i < parts.length; i++)
            r._fids[i] = (int)number(parts[i]);
          break;
        case 'S':
          r._samples.addElement(parts);
          date(parts[0]);
          break;
        case 'R':
          r._secRics.addElement(parts[0]);
          break;
        case 'E':
          TsdsEvent e = new TsdsEvent();
          e.cdate = date(parts[0]);
          e.value = (parts[1] + parts[0].substring(2)).getBytes();
          e.len = e.value.length;
          if (lastEvent == null)
            r._events = e;
          else
            lastEvent.next = e;
          lastEvent = e;
          break;
        default:
          throw new TsdsException("Unknown item " + tag + " at " + pos);
      }
      pos = end + 1;
    }
    return r;
  }

  /**
   * @return ric shortened to maxLen characters: its start and a check sum of the whole
   */
  public static String tsds3RicCompress(int maxLen, String ric)
  {
    if (ric.length() <= maxLen)
      return ric;
    CRC32 crc = new CRC32();
    crc.update(ric.getBytes());
    String sum = Long.toString(crc.getValue() % (36L * 36 * 36 * 36), 36);
    sum = "0000".substring(sum.length()) + sum;
    return ric.substring(0, maxLen - 4) + sum.toUpperCase();
  }

  public int getnsecrics()
  {
    return _secRics.size();
  }

  public String getsecric(int i) throws TsdsException
  {
    if (i < 0 || i >= _secRics.size())
      throw new TsdsException("No secondary RIC " + i);
    return (String)_secRics.elementAt(i);
  }

  public int getNumberOfSamples()
  {
    return _samples.size();
  }

  public int getNumberOfPhysSamples()
  {
    return _samples.size();
  }

  /**
   * @param factDirectory the record of the fact RIC, or this record when it has none
   */
  public TsdsSample first(TsdsRecord factDirectory) throws TsdsException
  {
    _next = 0;
    return next(factDirectory);
  }

  public TsdsSample next(TsdsRecord factDirectory) throws TsdsException
  {
    if (_next >= _samples.size())
      return null;
    int[] fids = (_factRic != null) ? factDirectory._fids : _fids;
    if (fids == null || (_factRic != null && factDirectory == this))
      throw new TsdsException("The fids of the samples are not known");
    String[] parts = (String[])_samples.elementAt(_next++);
    if (parts.length - 1 != fids.length)
      throw new TsdsException("Sample " + parts[0] + " has " + (parts.length - 1) + " values for " + fids.length + " fids");
    TsdsSample s = new TsdsSample();
    s.date = date(parts[0]);
    s.data = new TsdsPoint[fids.length];
    for (int i = 0; i < fids.length; i++)
    {
      TsdsPoint p = new TsdsPoint();
      String v = parts[i + 1];
      p._id = fids[i];
      p._dataType = (v.startsWith("D")) ? 0 : (v.startsWith("I")) ? 1 : 2;
      p._text = (v.length() > 0) ? v.substring(1) : "";
      p._value = (p._dataType == 2) ? Double.NaN : number(p._text);
      s.data[i] = p;
    }
    return s;
  }

  public boolean hasFact(char fact)
  {
    return fact == 'P' && _factRic != null;
  }

  public String getFactRic()
  {
    return _factRic;
  }

  public TsdsEvent events()
  {
    return _events;
  }

  /**
   * @return 0: this layout carries no record length
   */
  public int getLRTL()
  {
    return 0;
  }

  static double number(String s) throws TsdsException
  {
    try
    {
      return Double.parseDouble(s);
    }
    catch (NumberFormatException e)
    {
      throw new TsdsException("Not a number: " + s);
    }
  }

  static Calendar date(String yyyymmdd) throws TsdsException
  {
    if (yyyymmdd.length() != 8)
      throw new TsdsException("Not a date: " + yyyymmdd);
    int d = (int)number(yyyymmdd);
    return new GregorianCalendar(d / 10000, d / 100 % 100 - 1, d % 100);
  }
}
