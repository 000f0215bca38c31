/*
 * Stores one field value as a fixed-capacity char buffer sized from a FidDefinition, tracks how
 * many characters are valid, and notifies registered RTFieldClient objects on request. Values come
 * in through several set overloads: plain char arrays, single bytes or UTF-encoded bytes read from
 * a DataInputStream, strings that may carry partial-field control sequences, and byte arrays
 * decoded by field type. For most types the byte-array set copies raw bytes. For other types it
 * walks the data once, applying repeat ('b') and position ('`') sequences to the existing buffer
 * and marking the end with eod(). Callers set the value first and then call indicateFieldUpdated,
 * which reaches clients only after addClient has created the notifier.
 */
package com.selnono.sfc.realtime.general;

import com.selnono.utility.ClientNotifier;
import com.selnono.utility.Trace;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.UTFDataFormatException;
import java.util.StringTokenizer;

// Partial field updates: a control sequence (ESC [ or CSI 0x9B) is followed by
// decimal digits and then 'b' to repeat the previous character that many times,
// or '`' to move the write position to that absolute offset.
public class RTField
{
	// escape sequences
	static final char ESC = '\u001b';
	/**
	 * Follows ESC to form the two-character sequence introducer that isControlSequence and the
	 * string parser both recognise.
	 */
	static final char LB = '[';
	/**
	 * Single-character introducer; byte comparisons mask with 0xFF because 0x9B is negative as a
	 * signed Java byte.
	 */
	static final char CSI = '\u009b';
	/**
	 * After ESC, LANG followed by UTF8 or RCSU marks encoded data that the byte-array set copies
	 * verbatim instead of parsing partial-field sequences.
	 */
	static final char LANG = '%';
	static final char UTF8 = '0';
	static final char RCSU = '1';
	static final char RREP = 'b';
	static final char RHPA = '`';
	/**
	 * End-of-data marker that eod() returns for types 5 and 9.
	 */
	static final char FS_DELIM = '\u001c';

	/**
	 * Capacity is value.length - 1, so a null value gives a one-char buffer with capacity 0; the
	 * caller's array is stored as the buffer itself rather than copied.
	 */
	public RTField(FidDefinition definition, char[] value)
	{
		_fidDef = definition;
		//if value is null create an empty field
		_value = (value == null) ? new char[1] : value;
		_count = 0;
	}
	
	public RTField(FidDefinition definition)
	{
		_fidDef = definition;
		// The extra slot lets the byte-array set write the eod() terminator at index length() when
		// the value fills the capacity.
		_value = new char[definition.length() + 1];
		_count = 0;
	}
	
	public String name()
	{
		return _fidDef.name();
	}
	
	public String longName()
	{
		return _fidDef.longName();
	}
	
	public int fid()
	{
		return _fidDef.fid();
	}
	
	public int type()
	{
		return _fidDef.type();
	}
	
	public int length()
	{
		// Capacity excludes the reserved terminator slot; count() is how much of it currently
		// holds data.
		return _value.length - 1;
	}
	
	public FidDefinition fidDefinition()
	{
		return _fidDef;
	}
	
	public boolean isRippledTo()
	{
		return _fidDef.isRippledTo();
	}
	
	public boolean ripples()
	{
		return _fidDef.hasRippleDefinition();
	}
	public FidDefinition rippleDefinition()
	{
		return _fidDef.rippleDefinition();
	}
	
	/**
	 * @return Returns the count of characters contained in this field.
	 */
	public int count()
	{
		return _count;
	}
	
	/**
	 * @return Returns the isRMTESConversionEnabled.
	 */
	public boolean isRMTESConversionEnabled()
	{
		return _RMTESConversion;
	}
	
	// has no effect
	public void setRMTESConversion(boolean enabled)
	{
	}

	public void addClient(RTFieldClient client)
	{
		// The notifier and the shared update command are created only on the first addClient, so
		// indicateFieldUpdated does nothing until a client exists.
		if (_notifier == null)
		{
			_notifier = new ClientNotifier();
			//create the ClientCommand used to notify the client
			_updateCmd = new FieldUpdatedCmd(this);
		}
		_notifier.addClient(client);
	}
	
	public void dropClient(RTFieldClient client)
	{
		if (_notifier != null)
		{
			_notifier.dropClient(client);
		}
	}

	public boolean hasClient(RTFieldClient client)
	{
		if (_notifier != null)
		{
			return _notifier.hasClient(client);
		}
		else
		{
			return false;
		}
	}
	
	public boolean has(char ch)
	{

		// Only the first _count characters are scanned, so stale characters left beyond the count
		// never match.
		for (int index = 0; index < _count; index++)
		{
			if (_value[index] == ch)
				return true;
		}
		return false;
	}
	
	public char item(int index)
	{
		// Index is 1-based: item(1) returns _value[0]; it is not checked against count().
		return _value[index - 1];
	}

	public char[] storedValue()
	{
		// Returns the live buffer, including characters past count(), so a caller's writes change
		// this field directly.
		return _value;
	}
	
	public String string()
	{
		return new String(_value, 0, _count);
	}
	

	public String subString(int start, int length)
	{
		// Unlike item, start is 0-based and is not limited to count().
		return new String(_value, start, length);
	}
	
	public void set( char[] srcValue)
	{
		if(srcValue == null)
		{
			_count = 0;
			return;
		}
		
		// Truncates to capacity: with capacity 5 and an 8-char source, the first 5 chars are
		// copied and count becomes 5.
		_count = srcValue.length;
		if(_count > length())
		{
			_count = length();
		}
	      System.arraycopy(srcValue, 0, _value, 0, _count);
	}
	
	public void set(char[] srcValue, int offset)
	{
		if(srcValue == null)
		{
			_count = 0;
			return;
		}
		
		// Writes into the middle of the value: with capacity 10, offset 8 and 5 source chars, only
		// 2 are copied, to positions 8 and 9, and count grows to 10. Count never shrinks here, so
		// earlier characters beyond the write stay valid.
		int count = srcValue.length;
		if(offset + count > length())
		{
			count = length() - offset;
		}
		System.arraycopy(srcValue, 0, _value, offset, count);
		if(count + offset > _count)
		{
			_count = count + offset;
		}
		if(_count > length())
		{
			_count = length();
		}
	}
	
	/**
	 * Copies the first length characters of srcValue, capped at capacity, replacing the whole
	 * count.
	 */
	public void set(int length, char[] srcValue)
	{
		if(srcValue == null)
		{
			_count = 0;
			return;
		}
		_count = length;
		if(_count > length())
		{
			_count = length();
		}
	      System.arraycopy(srcValue, 0, _value, 0, _count);
	}
	
	/**
	 * Each byte becomes one char from 0 to 255; bytes that do not fit are skipped, so the stream
	 * always ends past all count bytes.
	 */
	public void set(DataInputStream dataStream, int count) throws IOException
	{
		_count = 0;
		while(_count < count && _count < length())
		{
			_value[_count++] = (char)dataStream.readUnsignedByte();
		}
		
		if(_count < count)
		{
			dataStream.skipBytes(count - _count);
		}
	}
	

	/**
	 * count is measured in bytes while _count is measured in chars: the bytes C3 A9 advance
	 * countRead by 2 and store the single char 0xE9. Decoding stops once capacity is full, and the
	 * remaining bytes are skipped.
	 */
	public void setFromUTF(DataInputStream dataStream, int count) throws IOException, UTFDataFormatException
	{
		int countRead = 0;
		int value1, value2, value3;
		_count = 0;
		while(countRead < count && _count < length()) 
		{
			value1 = dataStream.readUnsignedByte();
			switch (value1 >> 4) 
			{
				case 0:
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
				case 7:
					// 0xxxxxxx
					countRead++;
					_value[_count++] = (char)value1;
					break;
				case 12:
				case 13:
					// 110x xxxx   10xx xxxx
					countRead +=2;
					// A multi-byte sequence that would run past the count bytes is rejected before
					// any of its further bytes are read.
					if(countRead > count)
					{
						throw new java.io.UTFDataFormatException();
					}

					value2 = dataStream.readUnsignedByte();
					if ((value2 & 0xC0) != 0x80)
					{
						throw new java.io.UTFDataFormatException();
					}
					// Five bits from the lead byte and six from the continuation byte give chars
					// up to 0x7FF.
					_value[_count++] = (char)(((value1 & 0x1F) << 6) |
											  ((value2 & 0x3F) << 0));
					break;
				case 14:
					// 1110 xxxx  10xx xxxx  10xx xxxx
					countRead +=3;
					if(countRead > count)
					{
						throw new java.io.UTFDataFormatException();
					}
					value2 = dataStream.readUnsignedByte();
					value3 = dataStream.readUnsignedByte();
					if (((value2 & 0xC0) != 0x80) || ((value3 & 0xC0) != 0x80))
					{
						throw new java.io.UTFDataFormatException();
					}
					_value[_count++] = (char)(((value1 & 0x0F) << 12) |
											  ((value2 & 0x3F) << 6) |
											  ((value3 & 0x3F) << 0));
					break;
				default:
					// 10xx xxxx,  1111 xxxx
					throw new java.io.UTFDataFormatException();
			}
		}
		
		// read remaining bytes
		if(countRead <count)
		{
			dataStream.skipBytes(count - countRead);
		}
	}
	
	// Converts a String value, which may contain partial field control sequences, and updates the field.
	public void set(String strValue)
	{
		// _count is taken from the raw string length, capped at capacity. Only the repetition path
		// without cursor moves recomputes it from the expanded text; cursor moves write into the
		// buffer but leave this count.
		if(strValue == null)
		{
			_count = 0;
			return;
		}
		
			_count = strValue.length();
			if(_count > length())
			{
				_count = length();
			}
			/* partial field support */
			_partialField = false;
			
			// decide what partial field character to use before converting string to char[]
			if(strValue.indexOf(_pf7) != -1)
			{
				// ESC [ takes precedence when both introducers occur; the chosen one becomes
				// _pfdelimiter for the rest of this call.
				_partialField = true;
				_pfdelimiter = _pf7;
			}
			else if(strValue.indexOf(_pf8) != -1)
			{
				_partialField = true;
				_pfdelimiter = _pf8;
			}
			if(_partialField)
			{
				boolean previousRegFound = false;
				StringBuffer newStrValue = new StringBuffer();
				
				// special processing for repetition character
				if(strValue.indexOf(_RREP) != -1)
				{
					// Delimiters are returned as tokens, so each 'b' is appended to the next token
					// unless it terminated a repeat just handled. For example, "X" ESC "[3b"
					// expands to "XXXX".
					StringTokenizer toks = new StringTokenizer(strValue, _RREP, true);
					int tokCnt = toks.countTokens();
					String currentToken = new String();
					int repCnt = 0, tokenEnd = 0;
					while(tokCnt-- > 0)
					{
						currentToken = toks.nextToken();
						// this means we have reached the repetition character
						if(currentToken.equals(_RREP))
						{
							if(previousRegFound)
							{
								previousRegFound = false;
								continue;
							}
							if(tokCnt-- > 0)
								currentToken += toks.nextToken();
						}
						repCnt = 0;
						// now check if there is a repetition character final tag to this token
						tokenEnd = currentToken.lastIndexOf(_pfdelimiter);
						// The sequence must sit within the token's last five chars, which leaves
						// room for three digits after ESC [ or four after CSI; a longer tail is
						// kept as plain text.
						if(tokenEnd != -1 && (currentToken.length() - tokenEnd) <= 5)
						{
							// now get repcount
							if((tokenEnd + _pfdelimiter.length()) < currentToken.length())
							{
								try 
								{
									repCnt = Integer.parseInt(currentToken.substring(tokenEnd+_pfdelimiter.length()));
									previousRegFound = true;
								}
								catch(NumberFormatException nfe)
								{
									previousRegFound = false;
								}
							}
							else if((tokenEnd + _pfdelimiter.length()) == currentToken.length())
							{
								// no count given, so nothing is repeated
								previousRegFound = true;
								repCnt = 0;
							}
						} else previousRegFound = false;
						
						if(previousRegFound)
						{
							// The character just before the sequence is the one repeated, and the
							// sequence itself is dropped from the output.
							char lastChar = currentToken.charAt(tokenEnd - 1);
							newStrValue.append(currentToken.substring(0, tokenEnd));
							while(repCnt > 0)
							{
								newStrValue.append(lastChar);
								repCnt--;
							}
						}
						else
						{
							newStrValue.append(currentToken);
						}
					}
					strValue = newStrValue.toString();
					// With no cursor sequence left to apply, the expanded text is copied now and
					// its length, capped at capacity, becomes the count.
					if(strValue.indexOf(_RHPA) == -1 || strValue.indexOf(_pfdelimiter) == -1)
					{
						_count = Math.min(strValue.length(), length());
						strValue.getChars(0, _count, _value, 0);
					}
				}
				// now check for cursor position special token and see if a partial field character is set
				if(strValue.indexOf(_RHPA) != -1 && strValue.indexOf(_pfdelimiter) != -1)
				{
					// Text is written at the current position, which starts at 0, and each
					// position sequence then moves it. For example, "AB" ESC "[5`CD" writes AB at
					// 0 and CD at 5.
					StringTokenizer toks = new StringTokenizer(strValue, _RHPA, true);
					int tokCnt = toks.countTokens();
					String currentToken = new String();
					StringBuffer textBuffer = new StringBuffer();
					int repCnt = 0, tokenEnd = 0, currentIdx = 0;
					boolean cursorTokFound = false;
					while(tokCnt-- > 0)
					{
						currentToken = toks.nextToken();
						if(currentToken.equals(_RHPA))
						{
							if(cursorTokFound)
							{
								cursorTokFound = false;
								continue;
							}
							if(tokCnt-- > 0)
								currentToken += toks.nextToken();
						}
						// we either have a token that is not a cursor position
						// last well formed cursor position and its concerning text, or
						// a cursor token without field value
						// check to see if this token is a cursor position
						repCnt = currentIdx;
						tokenEnd = currentToken.lastIndexOf(_pfdelimiter);
						if(tokenEnd != -1 && (currentToken.length() - tokenEnd) <= 5)
						{
							// now get the offset
							if((tokenEnd + _pfdelimiter.length()) < currentToken.length())
							{
								try 
								{
									repCnt = Integer.parseInt(currentToken.substring(tokenEnd+_pfdelimiter.length()));
									cursorTokFound = true;
								}
								catch(NumberFormatException nfe)
								{
									cursorTokFound = false;
								}
							}
							else if((tokenEnd + _pfdelimiter.length()) == currentToken.length())
							{
								// no offset given, so position at 0
								cursorTokFound = true;
								repCnt = 0;
							}
						}
						else
							cursorTokFound = false; 
						if(cursorTokFound)
						{
							// if there is any text in textBuffer, fill fieldValue
							if(tokenEnd > 0)
								textBuffer.append(currentToken.substring(0, tokenEnd));
							if(textBuffer.length() > 0)
							{
								String ttext = textBuffer.toString();
								int strpos = 0;
								int tlen = 0;
								// Text that would run past capacity is clipped to what fits from
								// the current position.
								if((currentIdx + ttext.length()) > length())
								{
									tlen = length() - currentIdx;
								}
								else
								{
									tlen = ttext.length();
								}
								char[] tvalue = ttext.toCharArray();
								System.arraycopy(tvalue, strpos, _value, currentIdx, tlen);
							}
							// A fresh buffer ensures the next run of text is written only at the
							// new position.
							textBuffer = new StringBuffer();
							currentIdx = repCnt;
						}
						else
						{
							// we need to add this token to textBuffer
							textBuffer.append(currentToken);
						}
					}
					// copy the last string we found
					if(textBuffer.length() > 0)
					{
						// Text after the last position sequence is flushed here at the final
						// position.
						String ttext = textBuffer.toString();
						int strpos = 0;
						int tlen = 0;
						if((currentIdx + ttext.length()) > length())
						{
							tlen = length() - currentIdx;
						}
						else
						{
							tlen = ttext.length();
						}
						char[] tvalue = ttext.toCharArray();
						System.arraycopy(tvalue, strpos, _value, currentIdx, tlen);
					}
				}
			}
			else
			{
				// now convert String to char[]
				char[] tempBuf = strValue.toCharArray();
			   // Plain strings are copied directly, truncated to the count chosen above.
			   System.arraycopy(tempBuf, 0, _value, 0, _count);
			}
	}
	
	public void set(byte[] data, int offset, int length)
	{
		 // Bad bounds or empty data clear the value instead of throwing.
		 if(data == null || length <= 0 || offset < 0 || offset + length > data.length)
		 {
		 	_count = 0;
		 	return;
		 }
		 
		 char endChar;
		 switch(_fidDef.type())
		 {
		 	/* fairly simple types so don't bother with extra function calls */
		 	case 0:
		 	case 1:
		 	case 2:
		 	case 3:
		 	case 4:
		 	case 6:
		 	case 7:
			case 8:
			{
				int i = offset;
				_count = 0;
				// Simple types copy raw bytes from the start, masked to 0–255 and capped at
				// capacity, replacing the whole value.
				int rlen = _value.length-1;
				while(i < offset+length)
				{
					if(_count >= rlen)
						break;
					_value[_count] = (char)(data[i] & 0xFF);
					i++;
					_count++;
				}
		 		break;
			}
		 	
		 	default:
		 		// Types 5, 9 and any other type not listed above are parsed for encoding markers
		 		// and partial-field sequences.
		 		endChar = eod();
				boolean controlSequenceFound = false;

				boolean valFound = false;
				int strptr = offset;
				boolean partialField = false;
				int uPtr = 0, rep = 0;
				int len = 0;
				int dPtr = strptr;
				// The write limit comes from the definition length, not from the buffer size.
				int sLen = _fidDef.length();
				// check for null value
				if (length <= 0)
				{
					_value[0] = eod();
					_count = 0;
					return;
				}	
				else
				{
					// special processing for UTF8 and RCSU encoding
					if(isUTF8(data, strptr) || isRCSU(data, strptr))
					{
						// Encoded data is copied verbatim, including its ESC % marker, up to sLen
						// chars, followed by the terminator.
						_count = 0;
						while(dPtr < strptr + length && _count < sLen)
						{
							_value[_count++] = (char)(data[dPtr++] & 0xFF);
						}
						_value[_count] = eod();
						
					}
					else // we have a partial field update with raw bytes
					{
						// walk the data array once and parse tags
						while(dPtr < strptr + length && (len < sLen || isControlSequence(data, dPtr)))
						{
							// we have partial field either with filled fields based on
							// indices or repetition character
							if(!isControlSequence(data, dPtr))
							{
								// uPtr tracks text that extends the value past its old end. With
								// "ABC" and a terminator at 3, ESC "[3`DE" sets uPtr to 4 and then
								// 5, so the count becomes 5.
								if((uPtr > 0 && len == uPtr) || _value[len] == endChar)
									uPtr = len+1;
								if(!valFound)
									valFound = true;
								partialField = true;
								_value[len++] = (char)(data[dPtr++] & 0xFF);
								continue;
							}
							// else we found a control sequence that needs to be parsed
							controlSequenceFound = true;
							// CSI is one byte and ESC [ is two; either way dPtr lands on the first
							// parameter byte.
							if((data[dPtr] & 0xFF) == CSI)
							{
								dPtr++;
							}
							else
							{
								dPtr += 2;
							}
							if(dPtr >= strptr + length)
							{
								if(Trace.warningEnabled())
								{
									Trace.log("RTField::set()", 2, "Marketfeed control sequence for fid " + _fidDef.fid() + " is missing termination ");
								}
								break;
							}
							// parse the numeric parameter; -1 means none, -2 means invalid
							rep = 0;
							if(data[dPtr] != RHPA && data[dPtr] != RREP)
							{
								while(dPtr < strptr + length && data[dPtr] != RHPA && data[dPtr] != RREP)
								{
									if(Character.isDigit((char)(data[dPtr] & 0xFF)))
									{
										// Once rep exceeds (Integer.MAX_VALUE - 9) / 10, further
										// digits are ignored so the multiplication cannot
										// overflow.
										if(rep <= (Integer.MAX_VALUE - 9) / 10)
										{
											rep = (rep*10) + (char)(data[dPtr] - '0');
										}
									}
									else
									{
										rep = -2;
										break;
									}
									dPtr++;
								}
							}
							else
								rep = -1;
							if(dPtr >= strptr + length)
							{
								if(Trace.warningEnabled())
								{
									Trace.log("RTField::set()", 2, "Marketfeed control sequence for fid " + _fidDef.fid() + " is missing termination ");
								}
								break;
							}
							if(data[dPtr] == RHPA)
							{
								if(valFound && partialField)
									partialField = false;
								
								if(rep == -1)
								{
									if(Trace.warningEnabled())
									{
										Trace.log("RTField::set()", 2, "Partial field update for field " + _fidDef.fid() + " is missing offset. ");
									}
									break;
								}
								// The new position must lie in [0, sLen); later plain bytes are
								// written from there.
								if(rep >= 0 && rep < sLen)
								{
									// move the write position to the given offset
									len = rep;
									valFound = true;
									dPtr++;
									continue;
								}
								if(Trace.warningEnabled())
								{
									Trace.log("RTField::set()", 2, "Partial field update for field " + _fidDef.fid() + " has offset beyond the length of the field ");
								}
								break;
							}
							else if(data[dPtr] == RREP)
							{
								// The repeat copies the character before the write position. It is
								// ignored at position 0 or before any value or position, and it
								// does nothing without a count. With sLen 3, "A" followed by a
								// repeat of 3 writes only 2 more and logs a truncation warning.
								dPtr++;
								if(len == 0 || !valFound)
								{
									valFound = false;
									continue;
								}
								if(rep == -1) continue;
								char repchr = _value[len-1];
								
								int i = 0;
								if(i < rep && len < sLen)
									partialField = true;
								for(i=0; i < rep && len < sLen; i++)
								{
									_value[len++] = repchr;
								}
								if(i < rep)
								{
									if(Trace.warningEnabled())
									{
										Trace.log("RTField::set()", 2, "Character Repetition Count for fid " + _fidDef.fid() + " was truncated ");
									}
									
								}
							}
							else
							{
								if(Trace.warningEnabled())
								{
									Trace.log("RTField::set()", 2, "Marketfeed control sequence for fid " + _fidDef.fid() + " is missing termination ");
								}
								break;
							}
						}
						// Without control sequences, the data replaced the value from position 0,
						// so its length becomes the count unless it ran into the old terminator.
						if(!controlSequenceFound)
						{
							if(uPtr == 0 && length > 0)
							{
								_value[len] = eod();
								_count = len;
								return;
							}
							if(uPtr > 0)
							{
								_value[uPtr] = eod();
								_count = uPtr;
							}
						}
						else
						{
							// With control sequences, the count and terminator change only if
							// writes went past the old end; in-place edits keep the previous
							// count.
							if(uPtr > 0)
							{
								_value[uPtr] = eod();
								_count = uPtr;
							}
						}
					}
				}
		 		break;
		 }
	}
	
	/**
	 * set does not notify anyone, so callers must invoke this after changing the value.
	 */
	public void indicateFieldUpdated()
	{
		if(_notifier != null)
		{
			_notifier.notifyClients(_updateCmd);
		}
	}
	
	public String toString()
	{
		StringBuffer result = new StringBuffer();
		result.append("Field ");
		result.append(name());
		result.append(":\n\tFid: ");
		result.append(fid());
		result.append("\n\tName: \"");
		result.append(name());
		result.append("\"\n\tLength: ");
		result.append(length());
		result.append("\n\tType: ");
		result.append(type());
		if(isRippledTo())
		    result.append("\n\t IsRippledTo: YES");
		else result.append("\n\tIsRippledTo?: NO");
		if(ripples())
		{
		    result.append("\n\tRipplesTo: ");
		    result.append(rippleDefinition().name());
		}
		else
		    result.append("\n\tRipplesTo: NULL");
		
		result.append("\n\tValue: \"");
		result.append(string());
		result.append("\"");
	
		return result.toString();
	}
	
	public String toString2()
	{
	    String result = new String();
	    // Fixed-width columns: name padded to 14, type to 13 and definition length to 4; longer
	    // strings are not cut.
	    result += padString(name(), 14);
	    result += ": ";
		result += padString(fidDefinition().typeStr(), 13);
		result += padString(Integer.toString(fidDefinition().length()), 4);
		result += ": ";
		result += string();
		return result;
	}
	
	protected static String padString(String str, int maxLength)
	{
	    // A negative padSize adds nothing and returns str unchanged.
	    int padSize = maxLength - str.length();
	    while(padSize-- > 0)
	    {
	        str += " ";
	    }
	    return str;
	}
	
	protected char eod()
	{
		char retVal = '\0';
		int type = _fidDef.type();
		switch(type)
		{
			case 5:
			case 9:
				retVal = FS_DELIM;
				break;
		
			default:
				retVal = '\0';
		}
		return retVal;
	}

	protected boolean isUTF8(byte[] data, int offset)
	{
		// Needs three bytes from offset; ESC, '%' and '0' are below 0x80, so signed bytes compare
		// directly with the chars.
		return (offset >= 0) && (offset + 2 < data.length) && (data[offset] == ESC) && (data[offset+1] == LANG) && (data[offset+2] == UTF8);
	}

	protected boolean isRCSU(byte[] data, int offset)
	{
		return (offset >= 0) && (offset + 2 < data.length) && (data[offset] == ESC) && (data[offset+1] == LANG) && (data[offset+2] == RCSU);
	}

	protected boolean isControlSequence(byte[] data, int offset)
	{
		if(offset < 0 || offset >= data.length)
			return false;
		// A lone ESC at the last byte is not a sequence, because the '[' check requires offset + 1
		// to be in range.
		return (data[offset] == ESC && offset + 1 < data.length && data[offset+1] == LB) || // two byte marketfeed CSI
				(data[offset] & 0xFF) == CSI; // team telerate CSI
	}
	
	/// instance variables

	protected FidDefinition _fidDef;

	/* partial field support */
	protected static char[] utf = new char[]{ESC, LANG, UTF8};
	protected static String _UTF8_delimiter = new String(utf);	// \033%0
	protected static char[] pf7 = new char[]{ESC, LB}; 
	protected static String _pf7 = new String(pf7);		// \033[
	protected static char[] pf8 = new char[]{CSI};
	protected static String _pf8 = new String(pf8);		// x9b - CSI
	protected static char[] rhpa = new char[]{'`'};
	protected static String _RHPA = new String(rhpa);
	protected static char[] dummyZeroOffset = new char[]{'0','`'};
	protected static String _dummyZeroOffset = new String(dummyZeroOffset);
	protected static char[] rrep = new char[]{RREP};
	protected static String _RREP = new String(rrep);
	/**
	 * Set by set(String) only when an introducer is found; otherwise it keeps the delimiter from
	 * an earlier call.
	 */
	protected String _pfdelimiter;
	protected boolean _partialField;
	/**
	 * Number of valid characters at the start of _value, kept between 0 and length() by the set
	 * overloads.
	 */
	protected int _count;
	
	protected char[] _value;
	
	private ClientNotifier _notifier;
	private FieldUpdatedCmd _updateCmd;


	protected boolean _RMTESConversion = false;
	
}
