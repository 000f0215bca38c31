/*
 * Holds one dated sample of a time series: a date, a validity flag and an ordered list of field
 * values, each keyed by a field id. Values are added once per fid through addFieldValue. They are
 * read back by position, fid or name, each lookup scanning the same list. Both string forms print
 * the date as year.month.day in the default time zone, then each value's toString2 text, separated
 * by tabs.
 */
package com.selnono.sfc.historical.general;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.TimeZone;
import java.util.Vector;

public class TimeSeriesSample {

    protected Date _date;
    protected boolean _valid;
    protected Vector _values;

    /**
     * Formatter shared by all instances and used only by toString2; toString builds its own each
     * call.
     */
    protected static SimpleDateFormat sdf;

    static {
    	sdf = new SimpleDateFormat("yyyy.MM.dd");
    	sdf.setTimeZone(TimeZone.getDefault());
    }
    
    public TimeSeriesSample() {
        _valid = false;
        _date = null;
        _values = new Vector();
    }

    public TimeSeriesSample(int count) {
        _values = new Vector(count);
        _valid = false;
        _date = null;
    }

    /**
     * A second value with an fid already present is rejected. The check scans the list, so adding
     * n values costs O(n²) comparisons. Insertion order is the order valueByIndex and both string
     * forms see.
     */
    public void addFieldValue(TimeSeriesFieldValue value) throws IllegalAccessException {
        if (valueByFid(value.fid()) != null)
            throw new IllegalAccessException("Field already threre");
        else
            _values.addElement(value);
    }

    public Date date() {
        return _date;
    }

    public Enumeration fieldValues() {
        return _values.elements();
    }

    public int numOfFields() {
        return _values.size();
    }

    public void setDate(Date date) {
        _date = date;
    }

    public void setValid() {
        _valid = true;
    }

    public String toString() {
        SimpleDateFormat kdf = new SimpleDateFormat("yyyy.MM.dd");
        kdf.setTimeZone(TimeZone.getDefault());
        // setDate must have been called first, because _date is passed straight to format.
        StringBuffer sb = new StringBuffer(kdf.format(_date) + "\t");
        for (int i = 0; i < numOfFields(); i++) {
            sb.append(valueByIndex(i).toString2());
            sb.append("\t\t");
        }
        return sb.toString();
    }

    public String toString2() {
        StringBuffer sb = new StringBuffer(sdf.format(_date) + "\t");
        String last = null;
        for (int i = 0; i < numOfFields(); i++) {
            TimeSeriesFieldValue tfv = valueByIndex(i);
            // An invalid value is printed only when its toString() differs from the last invalid
            // text printed, so a run of identical invalid values prints once; valid values do not
            // change last.
            if (tfv.valid() == false) {
            	if(!tfv.toString().equals(last))
				{
                	last = tfv.toString2();
                	sb.append(last);
                	sb.append("\t");
				}
			}
			else
            {
				String tmp = tfv.toString2();
				sb.append(tmp);
				sb.append("\t");
                // Valid text shorter than 8 characters gets a second tab to keep columns aligned;
                // for example "12.5" (4 chars) is followed by two tabs.
                if (tmp.length() < 8)
                    sb.append("\t");
            }
        }
        return sb.toString();
    }

    public boolean valid() {
        return _valid;
    }

    /**
     * Returns the first value whose fid matches, or null; addFieldValue keeps fids unique, so at
     * most one can match.
     */
    public TimeSeriesFieldValue valueByFid(int fid) {
        TimeSeriesFieldValue result = null;
        for (Enumeration e = _values.elements(); e.hasMoreElements(); ) {
            TimeSeriesFieldValue v = (TimeSeriesFieldValue) e.nextElement();
            if (v.fid() == fid) {
                result = v;
                break;
            }
        }
        return result;
    }

    /**
     * Throws ArrayIndexOutOfBoundsException for an index outside 0 to numOfFields()-1.
     */
    public TimeSeriesFieldValue valueByIndex(int index) {
        return (TimeSeriesFieldValue) _values.elementAt(index);
    }

    /**
     * Returns the first match or null; names are not checked for uniqueness when values are added,
     * and a value whose name() is null throws here.
     */
    public TimeSeriesFieldValue valueByName(String name) {
        for (Enumeration e = _values.elements(); e.hasMoreElements(); ) {
            TimeSeriesFieldValue v = (TimeSeriesFieldValue) e.nextElement();
            if (v.name().equals(name))
                return v;
        }
        return null;
    }
}
