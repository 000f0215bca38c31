package com.selnono.tibmsg;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Stand-in (see TibMsg): reads the dictionary files into the static tables of TibMsg. Lines
 * that are empty or start with '!' or '#' are comments; a text in double quotes may hold spaces.
 * <p>
 * The Marketfeed dictionary (appendix_a), one line per field:
 * <pre>
 *   ACRONYM  "LONG NAME"  FID  RIPPLES_TO  TYPE  LENGTH  [EXPANDED_LENGTH]
 * </pre>
 * RIPPLES_TO is the acronym of the field this one ripples to, or NULL. TYPE is ALPHANUMERIC,
 * INTEGER, PRICE, DATE, TIME, TIME_SECONDS, ENUMERATED or BINARY. EXPANDED_LENGTH, the length of
 * the display text of an ENUMERATED field, defaults to LENGTH. Fids may be negative: the table
 * holds positive fid f at index f and negative fid f at index (highest positive fid - f).
 * <p>
 * The enumerated values (enumtype.def), one block for each group of fields that share them:
 * <pre>
 *   ACRONYM  FID         one or more lines: the fields of the block
 *   VALUE  "DISPLAY"     one or more lines: each value and its display text
 * </pre>
 * The data dictionary (in the folder cfile_path), one line per field:
 * <pre>
 *   NAME  FID  TYPE  SIZE  PARTIAL
 * </pre>
 * with TYPE a storage type number and PARTIAL Y or N.
 */
class TibDictionaries
{
  static TibMfeedDict[] _mfeed;
  static TibMfeedExtra[] _mfeedExtra;
  static int _posFids;
  static Hashtable _enumTexts = new Hashtable();
  static Hashtable _enumValues = new Hashtable();
  static TibSassDict[] _data;

  static void readMfeed(String appendixPath, String enumPath) throws TibException
  {
    parseMfeed(read(appendixPath), read(enumPath));
  }

  static void readData(String fileName, TibMsgEnv env) throws TibException
  {
    String folder = env.getEnv("cfile_path");
    parseData(read(folder == null ? fileName : new File(folder, fileName).getPath()));
  }

  static synchronized void parseMfeed(String appendix, String enums) throws TibException
  {
    Vector lines = lines(appendix);
    Hashtable fidOfName = new Hashtable();
    int posFids = 0;
    int negFids = 0;
    for (int i = 0; i < lines.size(); i++)
    {
      String[] t = (String[])lines.elementAt(i);
      if (t.length < 6)
        throw new TibException(7, "appendix_a: too few items in: " + String.join(" ", t));
      int fid = number(t[2], t);
      fidOfName.put(t[0], Integer.valueOf(fid));
      posFids = Math.max(posFids, fid);
      negFids = Math.max(negFids, -fid);
    }

    TibMfeedDict[] dict = new TibMfeedDict[posFids + negFids + 1];
    TibMfeedExtra[] extra = new TibMfeedExtra[dict.length];
    for (int i = 0; i < lines.size(); i++)
    {
      String[] t = (String[])lines.elementAt(i);
      int index = index(number(t[2], t), posFids);
      TibMfeedDict d = new TibMfeedDict();
      TibMfeedExtra x = new TibMfeedExtra();
      d.fname = t[0];
      x.longFname = t[1];
      d.fsize = x.stringSize = number(t[5], t);
      x.expandedSize = (t.length > 6) ? number(t[6], t) : d.fsize;
      if (!t[3].equals("NULL"))
      {
        Integer target = (Integer)fidOfName.get(t[3]);
        if (target == null)
          throw new TibException(7, "appendix_a: " + t[0] + " ripples to unknown field " + t[3]);
        d.rippleInd = index(target.intValue(), posFids);
      }
      String type = t[4];
      if (type.equals("ALPHANUMERIC"))
        d.ftype = 2;
      else if (type.equals("INTEGER"))
        d.ftype = 5;
      else if (type.equals("PRICE"))
        d.ftype = 7;
      else if (type.equals("DATE"))
        d.fhint = 258;
      else if (type.equals("TIME"))
        d.fhint = 259;
      else if (type.equals("TIME_SECONDS"))
        d.fhint = 260;
      else if (type.equals("ENUMERATED"))
        d.fhint = 261;
      else if (!type.equals("BINARY"))
        throw new TibException(7, "appendix_a: unknown type " + type + " of " + t[0]);
      dict[index] = d;
      extra[index] = x;
    }

    Hashtable texts = new Hashtable();
    Hashtable values = new Hashtable();
    Vector blockFids = new Vector();
    boolean inValues = false;
    lines = lines(enums);
    for (int i = 0; i < lines.size(); i++)
    {
      String[] t = (String[])lines.elementAt(i);
      if (t.length < 2)
        throw new TibException(7, "enumtype.def: too few items in: " + t[0]);
      boolean valueLine = Character.isDigit(t[0].charAt(0));
      if (!valueLine)
      {
        if (inValues)
          blockFids = new Vector();
        inValues = false;
        Integer fid = Integer.valueOf(number(t[1], t));
        blockFids.addElement(fid);
        texts.put(fid, new Hashtable());
        values.put(fid, new Hashtable());
        continue;
      }
      inValues = true;
      Integer value = Integer.valueOf(number(t[0], t));
      for (int j = 0; j < blockFids.size(); j++)
      {
        ((Hashtable)texts.get(blockFids.elementAt(j))).put(value, t[1]);
        ((Hashtable)values.get(blockFids.elementAt(j))).put(t[1].trim(), value);
      }
    }

    _mfeed = dict;
    _mfeedExtra = extra;
    _posFids = posFids;
    _enumTexts = texts;
    _enumValues = values;
  }

  static synchronized void parseData(String text) throws TibException
  {
    Vector lines = lines(text);
    int maxFid = 0;
    for (int i = 0; i < lines.size(); i++)
    {
      String[] t = (String[])lines.elementAt(i);
      if (t.length < 5)
        throw new TibException(7, "data dictionary: too few items in: " + String.join(" ", t));
      maxFid = Math.max(maxFid, number(t[1], t));
    }
    TibSassDict[] data = new TibSassDict[maxFid + 1];
    for (int i = 0; i < lines.size(); i++)
    {
      String[] t = (String[])lines.elementAt(i);
      TibSassDict d = new TibSassDict();
      d.fname = t[0];
      d.ftype = number(t[2], t);
      d.fsize = number(t[3], t);
      d.partial = t[4].equals("Y");
      data[number(t[1], t)] = d;
    }
    _data = data;
  }

  static int enumValue(int fid, String text)
  {
    Hashtable values = (Hashtable)_enumValues.get(Integer.valueOf(fid));
    Integer value = (values == null || text == null) ? null : (Integer)values.get(text.trim());
    return value == null ? -1 : value.intValue();
  }

  static String enumText(int fid, int value)
  {
    Hashtable texts = (Hashtable)_enumTexts.get(Integer.valueOf(fid));
    return texts == null ? null : (String)texts.get(Integer.valueOf(value));
  }

  static int index(int fid, int posFids)
  {
    return fid >= 0 ? fid : posFids - fid;
  }

  static int number(String s, String[] line) throws TibException
  {
    try
    {
      return Integer.parseInt(s);
    }
    catch (NumberFormatException e)
    {
      throw new TibException(7, "Not a number: " + s + " in: " + String.join(" ", line));
    }
  }

  static String read(String path) throws TibException
  {
    StringBuffer sb = new StringBuffer();
    char[] buf = new char[4096];
    try (Reader in = new FileReader(path))
    {
      for (int n; (n = in.read(buf)) > 0; )
        sb.append(buf, 0, n);
    }
    catch (IOException e)
    {
      throw new TibException(6, "Cannot read " + path + ": " + e.getMessage());
    }
    return sb.toString();
  }

  /**
   * @return the items of each line that is not a comment
   */
  static Vector lines(String text) throws TibException
  {
    Vector lines = new Vector();
    try
    {
      BufferedReader in = new BufferedReader(new StringReader(text));
      for (String line; (line = in.readLine()) != null; )
      {
        line = line.trim();
        if (line.length() == 0 || line.startsWith("!") || line.startsWith("#"))
          continue;
        Vector items = new Vector();
        for (int i = 0; i < line.length(); )
        {
          if (Character.isWhitespace(line.charAt(i)))
            i++;
          else if (line.charAt(i) == '"')
          {
            int end = line.indexOf('"', i + 1);
            if (end < 0)
              throw new TibException(7, "Unclosed quote in: " + line);
            items.addElement(line.substring(i + 1, end));
            i = end + 1;
          }
          else
          {
            int end = i;
            while (end < line.length() && !Character.isWhitespace(line.charAt(end)))
              end++;
            items.addElement(line.substring(i, end));
            i = end;
          }
        }
        lines.addElement(items.toArray(new String[items.size()]));
      }
    }
    catch (IOException e)
    {
      throw new TibException(6, e.getMessage());
    }
    return lines;
  }
}
