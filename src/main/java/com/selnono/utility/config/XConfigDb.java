/*
 * Stores configuration values by variable name, each with one or more host-path scopes, filled
 * from "-name value" command-line pairs and from properties-style text streams. Both loaders call
 * addVariable, which reaches the one-argument setValue. That splits a scoped name at its last '.'
 * or '*' into a scope prefix and a variable name. The three-argument setValue then makes the scope
 * start with '*' and end with '.' or '*', and adds it to the ConfigVarRepresentation kept in
 * _config_ht under the bare name. Lookups fetch that representation by name and ask it for the
 * value matching an ObjectId host path, using an empty ObjectId when the path is null.
 */
package com.selnono.utility.config;

import com.selnono.utility.ObjectId;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 *  Basic implementation of a configuration database.    
 *  <P>
 *  Variables are read from command line arguments and from property-style input streams.
 *  </P>
 */

public class XConfigDb implements ConfigDb
{
	
	/*************************************************************************
	*
	* Extract properties indicated by the argumentPrefix
	*
	*************************************************************************/
	
	public void load(String[] args) {
		// Each argument starting with the prefix names a variable whose value is the next
		// argument, so {"-port","80"} adds port=80; a null value drops the pair.
		int i;
		int len=args.length;
		for(i=0;i<len;i++) {
			if (args[i] != null && args[i].startsWith(_argumentPrefix)) {
				String name = args[i].substring(_argumentPrefix.length(),args[i].length());
				// A name in the last position has no value and is dropped.
				if (++i >= len) break;
				if (args[i] == null) continue;
				// Steps back so the loop increment revisits this argument as a new name; the
				// earlier name is not added.
				if (args[i].startsWith(_argumentPrefix)) { i--; continue; }
				addVariable(name,args[i]);
			}
		}
	}
	
	/**
	*  Add variables from input stream
	*/
	
	public void load(InputStream in) throws IOException
	{
		String line;
		// ISO-8859-1 maps every byte to one char; the stream is left open for the caller to close.
		BufferedReader br = new BufferedReader(new InputStreamReader(in, "8859_1") );
		while ((line = br.readLine()) != null) {
			if (line.length() > 0) {
			char firstChar = line.charAt(0);
			// Only a '#' or '!' in column zero marks a comment; an indented one is parsed as a
			// key.
			if ((firstChar == '#')||(firstChar=='!')) continue;
			// Join lines ending in an odd number of backslashes with the following line
			while (continueLine(line)) {
				String nextLine = br.readLine();
				// At end of stream an empty line is joined, so the trailing backslash is just
				// removed and the loop ends.
				if (nextLine == null)
					nextLine = new String("");
				String loppedLine = line.substring(0, line.length()-1);
				// Advance beyond whitespace on new line
				int startIndex=0;
				for (startIndex=0; startIndex<nextLine.length(); startIndex++)
					if (whiteSpaceChars.indexOf(nextLine.charAt(startIndex)) == -1)
                        break;
                nextLine = nextLine.substring(startIndex,nextLine.length());
				// The continuation backslash is dropped and the next line's leading whitespace is
				// stripped, so "a=1,\" then "   2" becomes "a=1,2".
				line = new String(loppedLine+nextLine);
			}

			  // Find start of key
			  int len = line.length();
			  int keyStart;
			  for (keyStart=0; keyStart<len; keyStart++)
                if (whiteSpaceChars.indexOf(line.charAt(keyStart)) == -1)
                    break;

			  // Blank lines are ignored.
			  if (keyStart == len)
				  continue;

			  // Find separation between key and value
			  int separatorIndex;
			  // A backslash skips the following char, so "a\:b=c" gets key "a\:b"; escapes stay in
			  // the key as written.
			  for (separatorIndex=keyStart; separatorIndex<len; separatorIndex++) {
				char currentChar = line.charAt(separatorIndex);
				if (currentChar == '\\')
                	separatorIndex++;
				else if (keyValueSeparators.indexOf(currentChar) != -1)
					break;
			  }

				// Skip over whitespace after key if any
				int valueIndex;
				// For "key : value" the separator is the space at 3, whitespace is skipped to ':',
				// the ':' and the next space are skipped, and the value is "value".
				for (valueIndex=separatorIndex; valueIndex<len; valueIndex++)
                	if (whiteSpaceChars.indexOf(line.charAt(valueIndex)) == -1)
                    	break;

				// Skip over one non whitespace key value separators if any
				if (valueIndex < len)
					if (strictKeyValueSeparators.indexOf(line.charAt(valueIndex)) != -1)
						valueIndex++;

				// Skip over white space after other separators if any
				while (valueIndex < len) {
					if (whiteSpaceChars.indexOf(line.charAt(valueIndex)) == -1)
						break;
					valueIndex++;
				}

				String key = line.substring(keyStart, separatorIndex);
				// With no separator the whole line is the key and the value is empty.
				String value = (separatorIndex < len) ? line.substring(valueIndex, len) : "";

				addVariable(key,value);
			}
		}
	}

	public void addVariable(String name, Object o) {
		setValue(name,o);
	}
	
	/**
	 * The name comes first here, but setValue takes the host first.
	 */
	public void addVariable(String name, String hostPath, Object o) {
		setValue(hostPath,name,o);
	}
	
	public ConfigVariable variable(ObjectId hostPath, String name) {
		return getValue(hostPath,name,null);
	}

	public ConfigVariable variable(ObjectId hostPath, String name,String def) {
		return getValue(hostPath,name,def);
	}
			
	/**
	 * Unlike variable, no default applies: true only when the name exists and a scope yields a
	 * non-null value for the path.
	 */
	public boolean has(ObjectId hostPath, String name) {
		ConfigVarRepresentation cvr = (ConfigVarRepresentation)_config_ht.get(name);
		if (cvr==null) return false;
		if (hostPath == null) hostPath = new ObjectId("");
		Object o = cvr.getVariable(hostPath);
		if (o==null) return false;
		return true;
	}
			
	/**
	 * Maps each bare variable name to the one representation holding all its scoped values.
	 */
	Hashtable _config_ht = new Hashtable();
	private static final String whiteSpaceChars= " \t\r\n\f";
	/**
	 * Whitespace also separates, so "key value" splits at the first space.
	 */
	private static final String keyValueSeparators="=: \t\r\n\f";
	private static final String strictKeyValueSeparators="=:";;
	
	/**
	 * Representations are joined in Hashtable enumeration order with no separator between them.
	 */
	public String toString() {
		String rep = new String();
		for (Enumeration e=_config_ht.elements();e.hasMoreElements();)
		{
			ConfigVarRepresentation cvr = (ConfigVarRepresentation)e.nextElement();
			rep = rep.concat(cvr.toString());
		}
		return rep;
	}
	
	protected ConfigVariable getValue(ObjectId hostPath, String name,String def) {
		ConfigVarRepresentation cvr = (ConfigVarRepresentation)_config_ht.get(name);
		// When the name or a matching scope is missing, a ConfigVariable of the default is
		// returned, or an empty one if the default is null.
		if (cvr==null) return (def==null ? new ConfigVariable() : new ConfigVariable(def));
		if (hostPath == null) hostPath = new ObjectId("");
		Object o = cvr.getVariable(hostPath);
		if (o==null) return (def==null ? new ConfigVariable() : new ConfigVariable(def));
		return new ConfigVariable(o);
	}
			
	protected void setValue(String name,Object val) {
		if ((name != null) && (val != null)) 
		{
			int CharA, CharB;
			// For "host1.applet1.port" the last '.' is at 13, so the host is "host1.applet1." and
			// the name is "port"; "*port" gives host "*", and a plain "port" gives host "".
			CharA = name.lastIndexOf('*');
			CharB = name.lastIndexOf('.');
			int divider;
			if ((CharA == -1) && (CharB == -1)) divider = 0;
			else if (CharA == -1) divider = CharB+1;
			else if (CharB == -1) divider = CharA+1;
			else if (CharB >= CharA) divider = CharB+1;
			else divider = CharA+1;
			String varName = name.substring(divider);
			String hostName = name.substring(0,divider);
			setValue(hostName,varName,val);
		}
	}
			
	protected void setValue(String host,String name,Object val) {
		name = name.trim();
		// String values are trimmed, so a properties value keeps no trailing spaces.
		if (val instanceof String) val = ((String)val).trim();
		if ((name != null) && (val != null)) {
			if (host==null) host = new String("");
			StringBuffer strbuf = new StringBuffer(host);
			// The scope always starts with '*': "" becomes "*", "host1." becomes "*host1.", and
			// "host1" becomes "*host1*".
			if (strbuf.length()==0 || strbuf.charAt(0) != '*') strbuf.insert(0,'*');
			char end=strbuf.charAt(strbuf.length()-1);
			if (end != '.' && end != '*') strbuf.append('*');
			// If it exists then append it
			ConfigVarRepresentation cvr = (ConfigVarRepresentation)_config_ht.get(name);
			if (cvr==null) {
				// The first scope for a name creates its representation; later scopes are added to
				// it.
				cvr=new ConfigVarRepresentation(name);
				_config_ht.put(name,cvr);
			}
			cvr.addScopeInstance(strbuf.toString(),val);
		}
	}
	
	public static void main(String[] args) {
		ObjectId oid = new ObjectId ("host1.applet1");
		String requiredHostPath = new String("host1.applet1.");
		int currConformity = 0;
		try
		{
			// Prints the conformity between ObjectId "host1.applet1" and scope "host1.applet1.",
			// or 0 if the call throws.
			currConformity = ConfigVarRepresentation.getConformity(oid , requiredHostPath);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		System.out.print(currConformity);
	}

	/********************************************************************************************
	*
	* Type of line continuation
	*
	********************************************************************************************/
	
    private boolean continueLine(String line) {
		// Counts trailing backslashes: an odd count means the last one escapes the line end, while
		// "a\\" ends in a literal backslash and does not continue.
		int i=0;
		for (int index=line.length()-1; index >= 0; index--) {
			if (line.charAt(index) != '\\')
				break;
			i++;
		}
		if (i % 2 == 1) 
			return true;
		else 
			return false;
    }
	
	/**
	 * Static, so every instance parses arguments with the same prefix.
	 */
	private static String _argumentPrefix = "-";
}
