package com.selnono.sfc.realtime.general;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.UTFDataFormatException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimeZone;

/**
 * This class represents a field of type TIME, TIME-SECONDS and DATE.
 * It adds convenience methods for processing these special fields.
 * Field type codes used here: 3 = date, 7 = time, 0 = time with seconds.
 * */
public class RTDateTimeField extends RTField {

	/**
	 * @return the Day of Month as parsed from the field string.
	 * @throws DateTimeFormatException if this is not a date field or if the field is improperly formatted.
	 */
	public int dayOfMonth() throws DateTimeFormatException {
		// Only type 3 (date) fields have a day, so time fields fail here before any parsing. Every
		// setter marks the field dirty, and the next getter rebuilds _calendar from string().
		if (type() != 3) throw new DateTimeFormatException("Cannot get dayOfMonth from this field type.");
		if (_dirty) {
			parseValue();
			_dirty =  true;
		}
		return _calendar.get(Calendar.DAY_OF_MONTH);
	}
	
	/**
	 * Possible return values: <br>
     * {@link Calendar#JANUARY JANUARY},
     * {@link Calendar#FEBRUARY FEBRUARY}, {@link Calendar#MARCH MARCH},
     * {@link Calendar#APRIL APRIL}, {@link Calendar#MAY MAY}, {@link Calendar#JUNE JUNE},
     * {@link Calendar#JULY JULY}, {@link Calendar#AUGUST AUGUST},
     * {@link Calendar#SEPTEMBER SEPTEMBER},
     * {@link Calendar#OCTOBER OCTOBER}, {@link Calendar#NOVEMBER NOVEMBER},
     * {@link Calendar#DECEMBER DECEMBER}
     * @return the Month as parsed from the field string.
	 * @throws DateTimeFormatException if this is not a date field or if the field is improperly formatted.
     * 
	 * */
	public int month() throws DateTimeFormatException{
        if (type() != 3)
            throw new DateTimeFormatException("Cannot get dayOfMonth from this field type.");
        if (_dirty) {
            parseValue();
            _dirty = true;
        }
        // Calendar months are zero-based, so "05 MAR 2021" returns 2, not 3.
        return _calendar.get(Calendar.MONTH);
    }

    /**
     * @return the Year (including century) as parsed from the field string.
     * @throws DateTimeFormatException if this is not a date field or if the field is improperly formatted.
     */
    public int year() throws DateTimeFormatException {
        if (type() != 3) throw new DateTimeFormatException("Cannot get dayOfMonth from this field type.");
        if (_dirty) {
            parseValue();
            _dirty =  true;
        }
        return _calendar.get(Calendar.YEAR);
    }

	/**
	 * @return the Hour as parsed from the field string, on a 24 hour clock (ie 21:00 would return 21).
	 * @throws DateTimeFormatException if this is not a time field or if the field is improperly formatted.
	 */
	public int hourOfDay() throws DateTimeFormatException {
        // Both type 7 ("HH:mm") and type 0 ("HH:mm:ss") fields have an hour.
        if ((type() != 7) && (type() != 0)) 
            throw new DateTimeFormatException("Cannot get hourOfDay from this field type.");
        if (_dirty) {
            parseValue();
            _dirty =  true;
        }
        return _calendar.get(Calendar.HOUR_OF_DAY);
    }

    /**
     * @return the Minute as parsed from the field string.
     * @throws DateTimeFormatException if this is not a time field or if the field is improperly formatted.
     */
    public int minute() throws DateTimeFormatException {
        if ((type() != 7) && (type() != 0)) throw new DateTimeFormatException("Cannot get minute from this field type.");
        if (_dirty) {
            parseValue();
            _dirty =  true;
        }
        return _calendar.get(Calendar.MINUTE);
    }

	/**
	 * @return the Seconds element as parsed from the field string.
	 * @throws DateTimeFormatException if this is not a time field or if the field is improperly formatted.
	 */
	public int second() throws DateTimeFormatException {
        if ((type() != 7) && (type() != 0)) throw new DateTimeFormatException("Cannot get second from this field type.");
        if (_dirty) {
            parseValue();
            _dirty =  true;
        }
        // For type 7 fields parseValue forces seconds to 0, so this returns 0 for them.
        return _calendar.get(Calendar.SECOND);
    }

	/**
	 * A simple convenience method to get a GMT calendar from a date and a time element.
	 * @param dateField an RTField of type FidDefinition.Date
	 * @param timeField an RTField of type FidDefinition.Time or FidDefinition.TimeSecs
	 * @return a Calendar with the given values, initialized to GMT
	 * @throws DateTimeFormatException if there is a parse error on any of the fields, or if a field is of the wrong type
	 */
	public static Calendar GMTCalendar(RTDateTimeField dateField, RTDateTimeField timeField) throws DateTimeFormatException {
		// A fresh GMT calendar is filled by the overload below, which also sets it lenient.
		Calendar result = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
		GMTCalendar(result, dateField, timeField);
		return result;
	}

	/**
	 * A simple convenience method to set the values of the passed in calendar to a a GMT calendar formed from a date and a time element.
	 * @param calendar the <code>Calendar</code> to initialize.  The time zone is set to GMT and then the date and time fields are updated to the appropriate values.
	 * @param dateField an RTField of type FidDefinition.Date
	 * @param timeField an RTField of type FidDefinition.Time or FidDefinition.TimeSecs
     * @throws DateTimeFormatException if there is a parse error on any of the fields, or if a field is of the wrong type
     */
    public static void GMTCalendar(Calendar calendar, RTDateTimeField dateField, RTDateTimeField timeField)
			throws DateTimeFormatException {
		// Nulls are rejected with a named message before the type checks dereference the fields.
		if (calendar == null)
			throw new NullPointerException("RTDateTimeField.GMTCalendar: Given calendar is null");
		if (dateField == null)
			throw new NullPointerException("RTDateTimeField.GMTCalendar: Given dateField is null");
		if (timeField == null)
			throw new NullPointerException("RTDateTimeField.GMTCalendar: Given timeField is null");
		
		if (dateField.type() != 3)
			throw new DateTimeFormatException("Given dateField is not of type FidDefinition.Date");
		if ((timeField.type() != 7) && (timeField.type() != 0))
			throw new DateTimeFormatException("Given timeField is not of type FidDefinition.Time or FidDefinition.TimeSecs");
		
		// The zone is set before any field so the values are read as GMT wall time, not in the
		// calendar's previous zone. Leniency lets out-of-range values roll over instead of
		// throwing when the calendar resolves.
		calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
		calendar.setLenient(true);
		try {
			// Each getter may parse its field. Its error is rewrapped so the message says whether
			// the date or the time parameter failed.
			calendar.set(Calendar.DAY_OF_MONTH, dateField.dayOfMonth());
			calendar.set(Calendar.MONTH, dateField.month());
			calendar.set(Calendar.YEAR, dateField.year());
		} catch (DateTimeFormatException dtfe) {
			throw new DateTimeFormatException("Parse error on parameter dateField: "+dtfe.getMessage());
		}
		
		try {
			// A type 7 time field contributes 0 seconds.
			calendar.set(Calendar.HOUR_OF_DAY, timeField.hourOfDay());
			calendar.set(Calendar.MINUTE, timeField.minute());
			calendar.set(Calendar.SECOND, timeField.second());								
		} catch (DateTimeFormatException dtfe) {
			throw new DateTimeFormatException("Parse error on parameter timeField: "+dtfe.getMessage());			
		}
		
		// This resolves the calendar's fields.
		int dummy = calendar.get(Calendar.YEAR);
	}
		
	/**
	 * A convenience method to get a local calendar from a date and a time element.
	 * @param dateField an RTField of type FidDefinition.Date
	 * @param timeField an RTField of type FidDefinition.Time or FidDefinition.TimeSecs
	 * @return a Calendar with the given values, initialized to local time
	 * @throws DateTimeFormatException if there is a parse error on any of the fields, or if a field is of the wrong type
	 */
	public static Calendar localCalendar(RTDateTimeField dateField, RTDateTimeField timeField)
		throws DateTimeFormatException
	{				
		// The calendar is built in GMT first, then switched to the default zone. The instant is
		// kept and only the shown fields change, e.g. 10:00 GMT reads 12:00 in a GMT+2 zone.
		Calendar result = GMTCalendar(dateField, timeField);
		result.setTimeZone(TimeZone.getDefault());
		
		// This forces a recalculation.
		result.setTime(result.getTime());
		
		return result;
	}

	/**
	 * A convenience method to set the values of the passed in calendar to a local calendar from a date and a time element.
	 * @param calendar the <code>Calendar</code> to initialize.  The date and time fields are set from the given GMT values and the time zone is then changed to the local default.
	 * @param dateField an RTField of type FidDefinition.Date
	 * @param timeField an RTField of type FidDefinition.Time or FidDefinition.TimeSecs
     * @throws DateTimeFormatException if there is a parse error on any of the fields, or if a field is of the wrong type
     */
    public static void localCalendar(Calendar calendar, RTDateTimeField dateField, RTDateTimeField timeField)
		throws DateTimeFormatException
	{				
		// Same as above, but the caller's calendar is changed in place, including its leniency.
		GMTCalendar(calendar, dateField, timeField);
		calendar.setTimeZone(TimeZone.getDefault());
		
		// This forces a recalculation with the new timezone.
		calendar.setTime(calendar.getTime());
	}
	
	/**
	 * Rebuilds _calendar from string() for this field's type. The calendar object is reused, and
	 * clear() drops fields left from an earlier parse. Everything is in GMT to match _sdf.
	 */
	protected void parseValue() throws DateTimeFormatException {
		if (_calendar == null) {
			_calendar = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
		} else {
			_calendar.clear();
		}
		
		// Leniency lets the placeholder date values set below resolve without an error.
		_calendar.setLenient(true);
		
		if (type() == 3) {
			// _sdf is static and shared by every instance, so its pattern must be applied right
			// before each parse. The expected form is e.g. "05 Mar 2021".
			_sdf.applyPattern("dd MMM yyyy");
			try {
				_calendar.setTime(_sdf.parse(string()));
				// The parsed date is pinned to 00:00:00 so it carries no time part.
				_calendar.set(Calendar.HOUR_OF_DAY, 0);
				_calendar.set(Calendar.MINUTE, 0);
				_calendar.set(Calendar.SECOND, 0);
			} catch (ParseException e) {
				throw new DateTimeFormatException("Unable to parse Date string \""+string()+"\"");
			}
		} else if (type() == 7) {			
			_sdf.applyPattern("HH:mm");
			try {				
				_calendar.setTime(_sdf.parse(string()));				
				// The date part is replaced by fixed placeholder values so only the hour and
				// minute carry meaning.
				_calendar.set(Calendar.DAY_OF_MONTH, 1);
				_calendar.set(Calendar.MONTH, 0);
				_calendar.set(Calendar.YEAR, 0);
				_calendar.set(Calendar.SECOND, 0);				
			} catch (ParseException e) {
				throw new DateTimeFormatException("Unable to parse Time string \""+string()+"\"");
			}
		} else if (type() == 0) {
			// E.g. "14:05:30" yields hour 14, minute 5, second 30.
			_sdf.applyPattern("HH:mm:ss");
			try {
				_calendar.setTime(_sdf.parse(string()));
				_calendar.set(Calendar.DAY_OF_MONTH, 0);
				_calendar.set(Calendar.MONTH, 0);
				_calendar.set(Calendar.YEAR, 0);
			} catch (ParseException e) {
				throw new DateTimeFormatException("Unable to parse TimeSecs string \""+string()+"\"");
			}
		} else throw new DateTimeFormatException("Cannot parse unknown field type "+type());
		
		//force calendar to resolve time immediately
		int dummy = _calendar.get(Calendar.YEAR);
	}



    /**
     * Separate tokenizing path that uses neither _calendar nor _sdf. It never throws on bad
     * content: any failure gives 1 Jan 1970 00:00. It works in the default time zone, not GMT.
     */
    public Date dateTime() {
	Date d = new Date();
	// Colons and spaces both split, so "05 MAR 2021" gives 3 tokens and "14:05" gives 2.
	StringTokenizer st = new StringTokenizer(string(), ": ");
	    // The token count must match the type (3 for date, 2 for time, 3 for time with seconds),
	    // otherwise the final fallback applies.
	    if (type() == 3 && st.countTokens() == 3) {
            int day = -1, month = -1, year = -1;
            String monthString = null;

            try {
                // A bad number leaves -1 and prints to stdout. The range check below then picks
                // the fallback.
                day = (new Integer(st.nextToken())).intValue();
            } catch (NumberFormatException nfe) {
                System.out.print("RTDateTimeField: Number Format Exception caught while parsing first element of date value: ");
                System.out.println(string());
            }
            // Upper-casing lets "Mar" and "MAR" both match the constants.
            monthString = (st.nextToken()).toUpperCase();
            try {
                year = (new Integer(st.nextToken()).intValue());
            } catch (NumberFormatException nfe) {
   		System.out.print("RTDateTimeField: Number Format Exception caught while parsing third element of date value: ");
		System.out.println(string());	
            }
            // An unknown month name leaves month at -1, which sends the value to the fallback.
            if (monthString.equals(Jan)) month = 0;
            else if (monthString.equals(Feb)) month = 1;
            else if (monthString.equals(Mar)) month = 2;
            else if (monthString.equals(Apr)) month = 3;
            else if (monthString.equals(May)) month = 4;
            else if (monthString.equals(Jun)) month = 5;
            else if (monthString.equals(Jul)) month = 6;
            else if (monthString.equals(Aug)) month = 7;
            else if (monthString.equals(Sep)) month = 8;
            else if (monthString.equals(Oct)) month = 9;
            else if (monthString.equals(Nov)) month = 10;
            else if (monthString.equals(Dec)) month = 11;
            // Only years from 1970 on are accepted. The day is checked against 1..31 only.
            if (year >= 1970 && day >= 1 && day <= 31 && month >= 0 && month <= 11) {
                // Date.setYear counts from 1900, so 2021 is stored as 121.
                d.setDate(1);
                d.setYear(year - 1900);
	        d.setMonth(month);
        	d.setDate(day);
		d.setHours(0);
		d.setMinutes(0);
		d.setSeconds(0);
	    } else {
                // 70 means 1970; the fallback is 1 Jan 1970 00:00 local time.
                d.setYear(70); 
	        d.setMonth(0);
        	d.setDate(1);
		d.setHours(0);
		d.setMinutes(0);
		d.setSeconds(0);
            }                           	
    	    } else if (type() == 7 && st.countTokens() == 2) {
                int hour = -1, min = -1;
	    
		try {
                    hour = (new Integer(st.nextToken())).intValue();
		} catch (NumberFormatException nfe) {
		    System.out.print("RTDateTimeField: Number Format Exception caught while parsing hours element of time value: ");
		    System.out.println(string());
		}
		try {
                    min = (new Integer(st.nextToken())).intValue();
		} catch (NumberFormatException nfe) {
		    System.out.print("RTDateTimeField: Number Format Exception caught while parsing minutes element of time value: ");
		    System.out.println(string());
		}
		if (hour >=0 && hour <= 23 && min >=0 && min <= 59) {
		    // Time-only values keep today's date from new Date() and replace only the clock part.
		    d.setHours(hour);
		    d.setMinutes(min);
		    d.setSeconds(0);   
		} else {
                    d.setYear(70);
                    d.setMonth(0);
                    d.setDate(1);
                    d.setHours(0);
                    d.setMinutes(0);
                    d.setSeconds(0);
                }
	     
            } else if (type() == 0 && st.countTokens() == 3) {
        	int hour = -1, min = -1, sec = -1;

        	try {
                    hour = (new Integer(st.nextToken())).intValue();
        	} catch (java.lang.NumberFormatException nfe) {
                    System.out.print("RTDateTimeField: Number Format Exception caught while parsing hour element of time-secs value: ");
                    System.out.println(string());
		}
        	try {
            	    min = (new Integer(st.nextToken())).intValue();
                } catch (java.lang.NumberFormatException nfe) {
                    System.out.print("RTDateTimeField: Number Format Exception caught while parsing minutes element of time-secs value: ");
                    System.out.println(string());
                }
                try {
            	    sec = (new Integer(st.nextToken())).intValue();
        	} catch (java.lang.NumberFormatException nfe) {
                    System.out.print("RTDateTimeField: Number Format Exception caught while parsing seconds element of time-secs value: ");
                    System.out.println(string());
                }
        	// Seconds must be 0..59; a leap second such as 60 gives the fallback.
        	if (hour >=0 && hour <= 23 && min >=0 && min <= 59 && sec >= 0 && sec <= 59) {
                    d.setHours(hour);
                    d.setMinutes(min);
                    d.setSeconds(sec);
                } else {
                    d.setYear(70);
                    d.setMonth(0);
                    d.setDate(1);
                    d.setHours(0);
                    d.setMinutes(0);
                    d.setSeconds(0);
                }

            } else {
                d.setYear(70);
                d.setMonth(0);
                d.setDate(1);
                d.setHours(0);
                d.setMinutes(0);
                d.setSeconds(0);
            }
	return d;
    }


    public RTDateTimeField(FidDefinition size) {
        super(size);
    }
    
    public RTDateTimeField(FidDefinition size, char[] value) {
        super(size, value);
    }

    @Override
    public void set(char[] newValue, int offset) {
        // Marking dirty makes the next getter reparse the new text.
        _dirty = true;
        super.set(newValue, offset);
    }

    @Override
    public void set(DataInputStream bin, int length) throws IOException {
        _dirty = true;
        super.set(bin, length);
    }

    @Override
    public void setFromUTF(DataInputStream bin, int length) throws IOException, UTFDataFormatException {
        _dirty = true;
        super.setFromUTF(bin, length);
    }

    @Override
    public void set(String newValue) {
        _dirty = true;
        super.set(newValue);
    }

    /**
     * One formatter is shared by all instances and re-patterned before each parse.
     */
    protected static SimpleDateFormat _sdf = null;
    protected Calendar _calendar = null;
    /**
     * Starts true so the first getter parses.
     */
    protected boolean _dirty = true;
    
    static { 
        // An English locale makes month abbreviations parse the same under any default locale.
        // Non-lenient parsing rejects values such as "32 Jan 2021".
        _sdf = new SimpleDateFormat("", Locale.ENGLISH);
        _sdf.setLenient(false);
        // GMT here matches the GMT zone of _calendar, so parsed instants keep their wall-clock
        // values.
        _sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    public static final String Jan = new String("JAN");
    public static final String Feb = new String("FEB");
    public static final String Mar = new String("MAR");
    public static final String Apr = new String("APR");
    public static final String May = new String("MAY");
    public static final String Jun = new String("JUN");
    public static final String Jul = new String("JUL");
    public static final String Aug = new String("AUG");
    public static final String Sep = new String("SEP");
    public static final String Oct = new String("OCT");
    public static final String Nov = new String("NOV");
    public static final String Dec = new String("DEC"); 
}
