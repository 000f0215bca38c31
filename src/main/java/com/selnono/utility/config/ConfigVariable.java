package com.selnono.utility.config;

import java.util.StringTokenizer;
import java.util.Vector;

/**
  This class provides the conversion / default value API for return values
  from the repository.
 */  
public class ConfigVariable
{
    /**
      Constructor
     */
    public ConfigVariable()
    {
        // Only this constructor sets the error flag. ConfigVariable(null) has a null value but no
        // error.
        _value = null;
        _error = true;
    }

    /**
      Constructor
     */
    public ConfigVariable(Object obj)
    {
        _error = false;
        _value = obj;
    }

    /**
      Whether the error attribute was set
     */
    public boolean error()
    {
        return _error;
    }

    /**
      Returns the Object value.  This allows the caller to make their
      own evaluation of the type.
      
      @return The Object that represents the ConfigVariable.
     */  
    public Object value()
    {
        return _value;
    }

    /**
      Converts the Object's value attribute into a String.
      If value was not set, then you'll get a null return.
     */  
    public String toString()
    {
        if (_value == null)
        {
            return null;
        }

        if (_value instanceof byte[])
        {
            // The bytes are decoded with the platform default charset.
            return new String((byte[])_value);
        }

        if (_value instanceof String)
        {
            return (String)_value;
        }

        if (_value instanceof Integer)
        {
            return ((Integer)_value).toString();
        }

        if (_value instanceof Float)
        {
            return ((Float)_value).toString();
        }

        if (_value instanceof Double)
        {
            return ((Double)_value).toString();
        }

        // Any other value type yields null, the same as an unset value.
        return null;
    }

    /**
      Converts string definitions into integer definitions.
      @return The integer representing the ConfigVariable.
     */  
    public int toInteger()
    {
        // Null, unparsable and unsupported values all yield 0, so 0 alone does not show that a
        // value was found.
        if (_value == null)
        {
            return 0;
        }

        if (_value instanceof String)
        {
            int retVal = 0;
            try
            {
                // parseInt accepts no decimals or spaces, so "12.5" or " 5" gives 0.
                retVal = Integer.parseInt((String)_value);
            }
            catch (NumberFormatException e)
            {
                retVal = 0;
            }
            return retVal;
        }
        else if (_value instanceof Integer)
        {
            int retVal = 0;
            try
            {
                retVal = ((Integer)_value).intValue();
            }
            catch (NumberFormatException e)
            {
                retVal = 0;
            }
            return retVal;
        }
        else if (_value instanceof Float)
        {
            int retVal = 0;
            try
            {
                // This truncates toward zero, so 2.9 gives 2 and -2.9 gives -2. NaN gives 0, and
                // out-of-range values clamp to the int limits.
                retVal = ((Float)_value).intValue();
            }
            catch (NumberFormatException e)
            {
                retVal = 0;
            }
            return retVal;
        }
        else if (_value instanceof Double)
        {
            int retVal = 0;
            try
            {
                retVal = ((Double)_value).intValue();
            }
            catch (NumberFormatException e)
            {
                retVal = 0;
            }
            return retVal;
        }

        return 0;
    }

    /**
      Converts string definitions into float point definitions.
      
      @return A float representing the ConfigVariable.
     */  
    public float toFloat()
    {
        if (_value == null)
        {
            return 0;
        }

        if (_value instanceof String)
        {
            float retVal = 0;
            try
            {
                // Float.valueOf trims surrounding whitespace and accepts exponents, so " 1e3 "
                // gives 1000.
                retVal = Float.valueOf((String)_value).floatValue();
            }
            catch (NumberFormatException e)
            {
                retVal = 0;
            }
            return retVal;
        }
        else if (_value instanceof Integer)
        {
            float retVal = 0;
            try
            {
                retVal = ((Integer)_value).floatValue();
            }
            catch (NumberFormatException e)
            {
                retVal = 0;
            }
            return retVal;
        }
        else if (_value instanceof Float)
        {
            float retVal = 0;
            try
            {
                retVal = ((Float)_value).floatValue();
            }
            catch (NumberFormatException e)
            {
                retVal = 0;
            }
            return retVal;
        }
        else if (_value instanceof Double)
        {
            float retVal = 0;
            try
            {
                // Narrowing to float may round, or overflow to infinity.
                retVal = ((Double)_value).floatValue();
            }
            catch (NumberFormatException e)
            {
                retVal = 0;
            }
            return retVal;
        }

        return 0;
    }

    /**
      Converts string definitions into double precision definitions.
      
      @return A double representing the ConfigVariable.
     */  
    public double toDouble()
    {
        if (_value == null)
        {
            return 0;
        }

        if (_value instanceof String)
        {
            double retVal = 0;
            try
            {
                retVal = Double.valueOf((String)_value).doubleValue();
            }
            catch (NumberFormatException e)
            {
                retVal = 0;
            }
            return retVal;
        }
        else if (_value instanceof Integer)
        {
            double retVal = 0;
            try
            {
                retVal = ((Integer)_value).doubleValue();
            }
            catch (NumberFormatException e)
            {
                retVal = 0;
            }
            return retVal;
        }
        else if (_value instanceof Float)
        {
            double retVal = 0;
            try
            {
                retVal = ((Float)_value).doubleValue();
            }
            catch (NumberFormatException e)
            {
                retVal = 0;
            }
            return retVal;
        }
        else if (_value instanceof Double)
        {
            double retVal = 0;
            try
            {
                retVal = ((Double)_value).doubleValue();
            }
            catch (NumberFormatException e)
            {
                retVal = 0;
            }
            return retVal;
        }

        return 0;
    }
    
    /**
      Converts string definitions into boolean definitions.
      
      @return a boolean value representing the value found.
     */  
    public boolean toBoolean()
    {
        if (_value != null)
        {
            // Only a String equal to "true", ignoring case, gives true. Every other value,
            // including other types, gives false.
            if (_value instanceof String)
            {
                if (((String)_value).length() > 0)
                {
                    String val = (String)_value;
                    if(val.equalsIgnoreCase("true"))
                    {
                        return true;
                    }
                }
            }
        }
        else if (_value == null)
        {
            return false;
        }

        return false;
    }

    /**
      Converts the object to a primitive byte array.
     */  
    public byte[] toByteArray()
    {
        if (_value == null)
        {
            return null;
        }

        if (_value instanceof String)
        {
            // The String is encoded with the platform default charset.
            return ((String)_value).getBytes();
        }

        if (_value instanceof byte[])
        {
            // The stored array itself is returned, not a copy.
            return (byte[])_value;
        }

        return null;
    }

    /**
      This method is designed to support separated data values. A list is
      specified as one or more elements separated by the separator specified.
      
      @param separators is a set of valid separator characters
      @return The Vector where the final list of values is placed.
     */  
    public Vector list(String separators)
    {
        Vector v = new Vector();

        if (_value != null)
        {
            if (_value instanceof String)
            {
                // Each character in separators is a delimiter and empty tokens are skipped, so
                // "a,,b;c" with ",;" gives [a, b, c]. Non-String and null values give an empty
                // Vector.
                StringTokenizer st = new StringTokenizer((String)_value, separators);
                while (st.hasMoreTokens())
                {
                    v.addElement(st.nextToken());
                }
            }
        }

        return v;
    }

    protected boolean _error;
    protected Object _value;
}
