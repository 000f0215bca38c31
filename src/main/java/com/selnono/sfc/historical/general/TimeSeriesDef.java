/*
 * Central registry of integer codes and names for periods, field actions, display styles and value
 * types, plus the built-in TimeSeriesFidDef field definitions. Two Hashtables translate between
 * fid numbers and names, and two more between period codes and names; each table is created on
 * first use inside a synchronized static method. tsValDefDb builds and caches a TSValDefDb holding
 * the same sixteen built-in definitions.
 */
package com.selnono.sfc.historical.general;

import com.selnono.sfc.historical.TSValDefDbImpl;

import java.util.Hashtable;

/**
 * The class is the gateway to all time series definitions. <br>
 * 
 *  
 */
public class TimeSeriesDef {
	//
	// periods
	//
	public static final int Daily = 0;
	/**
	 * Daily and Calendar share the code 0, so the period tables cannot tell them apart.
	 */
	public static final int Calendar = 0;
	public static final int Weekly = 2;
	public static final int Monthly = 3;
	public static final int Quarterly = 4;
	public static final int Yearly = 5;
	public static final int Tick = 6;

	public static final String DailyStr = "Daily";
	public static final String CalendarStr = "Calendar";
	public static final String WeeklyStr = "Weekly";
	public static final String MonthlyStr = "Monthly";
	public static final String QuarterlyStr = "Quarterly";
	public static final String YearlyStr = "Yearly";
	public static final String TickStr = "Tick";

	//
	// time series field definitions
	//

	public static TimeSeriesFidDef ClosePrice = new TimeSeriesFidDef(6, "CLS");
	/**
	 * Built-in fields pair a fid with a short name and take the two-argument constructor's
	 * defaults: NoAction, LineStyle, UnknownType and no unit adjust.
	 */
	public static TimeSeriesFidDef OpenPrice = new TimeSeriesFidDef(19, "OPN");
	public static TimeSeriesFidDef HighPrice = new TimeSeriesFidDef(12, "HI");
	public static TimeSeriesFidDef LowPrice = new TimeSeriesFidDef(13, "LO");
	public static TimeSeriesFidDef Volume = new TimeSeriesFidDef(32, "VOL");
	public static TimeSeriesFidDef Bid = new TimeSeriesFidDef(22, "BID");
	public static TimeSeriesFidDef Ask = new TimeSeriesFidDef(25, "ASK");
	public static TimeSeriesFidDef Turnover = new TimeSeriesFidDef(34, "TOVER");
	public static TimeSeriesFidDef VWAP = new TimeSeriesFidDef(40, "VWAP");
	public static TimeSeriesFidDef MktVWAP = new TimeSeriesFidDef(41, "MKTVWAP");
	public static TimeSeriesFidDef SetsOpen = new TimeSeriesFidDef(962, "SETSO");
	public static TimeSeriesFidDef SetsHigh = new TimeSeriesFidDef(964, "SETSH");
	public static TimeSeriesFidDef SetsLow = new TimeSeriesFidDef(965, "SETSL");
	public static TimeSeriesFidDef Settlement =
		new TimeSeriesFidDef(70, "SET");
		public static TimeSeriesFidDef SetsVol = new TimeSeriesFidDef(966, "SETSV");
	public static TimeSeriesFidDef PERatio = new TimeSeriesFidDef(36, "PE RATIO");
	/**
	 * A default selection of seven built-in fields: close, open, high, low, volume, bid and ask.
	 */
	public static TimeSeriesFidDef[] dfltFidOptions =
		new TimeSeriesFidDef[] {
			ClosePrice,
			OpenPrice,
			HighPrice,
			LowPrice,
			Volume,
			Bid,
			Ask };

	/**
	 * Fid to name table for all fids possible
	 */
	static Hashtable nameFidTable = null;
	/**
	 * nameFidTable maps an Integer fid to its name and fidNameTable maps a name to its Integer
	 * fid; both stay null until addNewFidDef first runs.
	 */
	static Hashtable fidNameTable = null;
	static Hashtable periodNameTable = null;
	static Hashtable namePeriodTable = null;

	/**
	 * Add a time series fid definition.
	 * 
	 * @param fiddef
	 */
	public synchronized static void addNewFidDef(TimeSeriesFidDef fiddef) {
		// A later definition with the same fid or name overwrites the earlier entry. The tables
		// are created here on the first call, together with the built-in definitions.
		if (nameFidTable == null) {
			// initFidTable calls back into this method; the tables already exist by then, so those
			// nested calls only insert the built-ins, and the caller's fiddef is inserted after
			// them.
			nameFidTable = new Hashtable(5);
			fidNameTable = new Hashtable(5);
			initFidTable();
		}
		nameFidTable.put(new Integer(fiddef.fid()), fiddef.name());
		fidNameTable.put(fiddef.name(), new Integer(fiddef.fid()));
	}

	/**
	 * Return an int fid for given a name.
	 * 
	 * @param name String name of fid
	 */

	public synchronized static int fidByName(String name) {
		// On first use, initFidTable reaches addNewFidDef, which creates the tables. A name that
		// was never registered makes get return null, and unboxing it throws NullPointerException.
		if (fidNameTable == null)
			initFidTable();
		return ((Integer) fidNameTable.get(name)).intValue();
	}

	/**
	 * If the tables do not exist yet, the first addNewFidDef call creates them and runs this
	 * method again from inside, so every definition is registered either way; the repeated puts
	 * overwrite equal entries.
	 */
	protected static void initFidTable() {
		addNewFidDef(OpenPrice);
		addNewFidDef(ClosePrice);
		addNewFidDef(HighPrice);
		addNewFidDef(LowPrice);
		addNewFidDef(Volume);
		addNewFidDef(Bid);
		addNewFidDef(Ask);
		addNewFidDef(Turnover);
		addNewFidDef(VWAP);
		addNewFidDef(MktVWAP);
		addNewFidDef(SetsOpen);
		addNewFidDef(SetsHigh);
		addNewFidDef(SetsLow);
		addNewFidDef(Settlement);
		addNewFidDef(SetsVol);
		addNewFidDef(PERatio);
	}

	/**
	 * Return a string name for fid, given an int fid.
	 * 
	 * @param fid int fid
	 */

	public synchronized static String nameForFid(int fid) {
		if (nameFidTable == null)
			initFidTable();
		// A fid that was never registered gives null; for example 6 gives "CLS".
		return (String) nameFidTable.get(new Integer(fid));
	}

	public synchronized static String nameForPeriod(int period) {
		if (periodNameTable == null) {
			// Seven puts, but Calendar and Daily share key 0, so the table holds six entries and
			// code 0 maps to DailyStr; an unknown code gives null.
			periodNameTable = new Hashtable(7);
			periodNameTable.put(new Integer(Calendar), DailyStr);
			periodNameTable.put(new Integer(Daily), DailyStr);
			periodNameTable.put(new Integer(Weekly), WeeklyStr);
			periodNameTable.put(new Integer(Monthly), MonthlyStr);
			periodNameTable.put(new Integer(Quarterly), QuarterlyStr);
			periodNameTable.put(new Integer(Yearly), YearlyStr);
			periodNameTable.put(new Integer(Tick), TickStr);
		}
		return (String) periodNameTable.get(new Integer(period));
	}

	public synchronized static int periodByName(String periodName) {
		if (namePeriodTable == null) {
			// DailyStr and CalendarStr both map to 0; an unknown name makes get return null, and
			// unboxing it throws NullPointerException.
			namePeriodTable = new Hashtable(7);
			namePeriodTable.put(DailyStr, new Integer(Calendar));
			namePeriodTable.put(CalendarStr, new Integer(Daily));
			namePeriodTable.put(WeeklyStr, new Integer(Weekly));
			namePeriodTable.put(MonthlyStr, new Integer(Monthly));
			namePeriodTable.put(QuarterlyStr, new Integer(Quarterly));
			namePeriodTable.put(YearlyStr, new Integer(Yearly));
			namePeriodTable.put(TickStr, new Integer(Tick));
		}
		return ((Integer) namePeriodTable.get(periodName)).intValue();
	}

	public static TSValDefDb tsValDefDb() {
		// Built on the first call and cached in _tsvaldefdb, so later calls return the same
		// instance.
		if (_tsvaldefdb == null){
			TSValDefDbImpl _valdefdb = new TSValDefDbImpl();
			_valdefdb.addDef(OpenPrice);
			_valdefdb.addDef(ClosePrice);
			_valdefdb.addDef(HighPrice);
			_valdefdb.addDef(LowPrice);
			_valdefdb.addDef(Volume);
			_valdefdb.addDef(Bid);
			_valdefdb.addDef(Ask);
			_valdefdb.addDef(Turnover);
			_valdefdb.addDef(VWAP);
			_valdefdb.addDef(MktVWAP);
			_valdefdb.addDef(SetsOpen);
			_valdefdb.addDef(SetsHigh);
			_valdefdb.addDef(SetsLow);
			_valdefdb.addDef(Settlement);
			_valdefdb.addDef(SetsVol);
			_valdefdb.addDef(PERatio);
			_tsvaldefdb = _valdefdb;
		}
		return _tsvaldefdb;
	}
	
	protected static TSValDefDb _tsvaldefdb = null;

	//
	// field actions
	//
	public static final int NoAction = 0;
	/**
	 * Action codes are stored in TimeSeriesFidDef; NoAction (0) is its default.
	 */
	public static final int HighAction = 1;
	public static final int LowAction = 2;
	public static final int CloseAction = 3;
	public static final int OpenAction = 4;
	public static final int SumAction = 5;
	public static final int AverageAction = 6;
	public static final int TickAction = 7;
	public static final int LIAction = 8;
	public static final int DefaultAction = 9;

	//
	// display style
	//
	public static final int LineStyle = 0;
	/**
	 * LineStyle (0) is the TimeSeriesFidDef default display style.
	 */
	public static final int PointStyle = 1;
	public static final int ForestStyle = 2;
	public static final int LinkedForestStyle = 3;
	public static final int NonGraphableStyle = 4;

	//
	// value types
	//
	public static final int PriceType = 0;
	/**
	 * UnknownType (10) is the TimeSeriesFidDef default value type.
	 */
	public static final int YieldType = 1;
	public static final int NumberType = 2;
	public static final int VolumeType = 3;
	public static final int OpenInterestType = 4;
	public static final int CommodityStockLevelsType = 5;
	public static final int NetbackType = 6;
	public static final int FreightRateType = 7;
	public static final int PYType = 8;
	public static final int ContributorIdType = 9;
	public static final int UnknownType = 10;

}
