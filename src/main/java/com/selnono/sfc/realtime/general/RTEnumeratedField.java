package com.selnono.sfc.realtime.general;

import java.io.DataInputStream;
import java.io.IOException;

public class RTEnumeratedField extends RTField
{

	/**
	 * @param size The definition of the field. The value buffer is sized to hold the longer of its expanded and plain lengths.
	 */
	public RTEnumeratedField(FidDefinition size){
        // The buffer holds the longer of the expanded and plain forms, plus one extra slot.
        super(size, new char[Math.max(size.expandedLength(), size.length()) + 1]);
	}

	public int enumeratedValue() { return _enumValue; }

	public String expandedValue() { return super.string(); }

	/**
	 * Reads length ASCII bytes as a decimal number. Each '-' anywhere flips the sign, so "-12"
	 * gives -12, "--5" gives 5 and "1-2" gives -12. Length 0 gives 0. Any other byte sets the
	 * value to 0 and throws.
	 */
	public void setEnumeratedValue (DataInputStream bin, int length) throws NumberFormatException, IOException {
		int newValue = 0;
		int sign = 1;

		// The scratch buffer only grows, to at least length, and is reused between calls.
		synchronized (this) {
			if (_byteBuffer.length < length)
				_byteBuffer = new byte[length];

			bin.readFully(_byteBuffer, 0, length);

			newValue = 0;
			for (int i = 0; i < length; i++) {
				switch (_byteBuffer[i]) {
				case '-': 
					sign *= -1; 
					break;
				case '0':
				case '1':
				case '2':
				case '3':
				case '4':
				case '5':
				case '6':
				case '7':
				case '8':
				case '9':
					newValue = newValue * 10 + (_byteBuffer[i] - '0');
					break;
				default:
					// The value is reset before throwing so an earlier value does not survive a
					// bad read.
					_enumValue = 0;
					throw new NumberFormatException("bad number");
				}		
			}
			
			// The sign is applied only after all digits are read.
			newValue *= sign;
			
			_enumValue = newValue;
		}
	}

	public void setEnumeratedValue (int newValue) { _enumValue = newValue; }


	public void setExpandedValue (DataInputStream bin, int length) throws IOException{ super.set(bin, length); }

	public void setExpandedValue (char[] newValue, int length) throws IOException{ super.set(length, newValue); }	

    /**
	 * This constructor creates an RTEnumeratedField with a given enumerated value and given expanded value.
	 */	
    public RTEnumeratedField(FidDefinition size, int enumValue, char[] expandedValue){
		super(size, expandedValue);
		_enumValue = enumValue;
	}
	
    /**
	 * This constructor creates an RTEnumeratedField from an expanded value with a starting enumeration value of 0.
	 */	
	public RTEnumeratedField(FidDefinition size, char[] expandedValue){
		super(size, expandedValue);
		_enumValue = 0;
	}

	/**
	 * Sets the enum and value of this field to the given elements.  The size and definition of the field are not modified.  If the text elements is larger than the size of the field, only as much data will fit.
	 * @param enumElement the new enum number for this field
	 * @param enumValue the new string value for this field
	 */
	public void setEnumeration(int enumElement, String enumValue) {
		// The enum number is stored even when the text is empty.
		_enumValue = enumElement;		
		
		if ((enumValue == null) || (enumValue.length() == 0))
			_count = 0;
		else {
			// The text is cut to the field length, e.g. a 10-char field given 14 chars keeps the
			// first 10.
			_count = (length() < enumValue.length())? length(): enumValue.length();
			enumValue.getChars(0, _count, _value, 0);
		}		
	}

	protected int _enumValue;

	protected byte[] _byteBuffer = new byte[8];

}
