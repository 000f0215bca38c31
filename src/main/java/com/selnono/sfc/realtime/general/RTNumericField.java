package com.selnono.sfc.realtime.general;

public class RTNumericField extends RTField
{

	public RTNumericField(FidDefinition definition, char[] value)
	{
		super(definition, value);
	}
	
	public RTNumericField(FidDefinition definition)
	{
		super(definition);
	}
	
	public int sign() //returns 1 if value of field is >= 0 otherwise -1
	{
		if(toDouble() >= 0)
		{
			return 1;
		}
		else 
		{
			return -1;
		}
		
	}


	public int toInteger()
	{
		try
		{
			String value = string().trim();
			// strip a leading '+' before parsing
			if(value.length() > 0 && value.charAt(0) == '+')
			{
				return Integer.parseInt(value.substring(1));
			}
			else
			{
				return Integer.parseInt(value);
			}
		}catch(NumberFormatException ex)
		{
			// A value with a fraction is truncated; toDouble gives 0 for one that is no number.
			return (int)toDouble();
		}
	}

	public long toLong()
	{
		try
		{
			String value = string().trim();
			// strip a leading '+' before parsing
			if(value.length() > 0 && value.charAt(0) == '+')
			{
				return Long.parseLong(value.substring(1));
			}
			else
			{
				return Long.parseLong(value);
			}
		} catch(NumberFormatException ex)
		{
			return (long)toDouble();
		}
	}

	public float toFloat()
	{
		try
		{
			String value = string().trim();
			// strip a leading '+' before parsing
			if(value.length() > 0 && value.charAt(0) == '+')
			{
				return Float.parseFloat(value.substring(1));
			}
			else
			{
				return Float.parseFloat(value);
			}
		} catch(NumberFormatException ex)
		{
			return 0;
		}
	}

	public double toDouble()
	{
		try
		{
			String value = string().trim();
			// strip a leading '+' before parsing
			if(value.length() > 0 && value.charAt(0) == '+')
			{
				return Double.parseDouble(value.substring(1));
			}
			else
			{
				return Double.parseDouble(value);
			}
		} catch(NumberFormatException ex)
		{
			return 0;
		}
	}
}
