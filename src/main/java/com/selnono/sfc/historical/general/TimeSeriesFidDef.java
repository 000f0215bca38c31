package com.selnono.sfc.historical.general;

/**
 * Field defintion
 * 
 *  
 */
public class TimeSeriesFidDef {
  /**
   * Defaults: the long name equals the name, with NoAction, LineStyle, UnknownType and no unit
   * adjustment. The class has no setters, so every value is fixed at construction.
   */
  public TimeSeriesFidDef(int fid, String name) {
    _fid = fid;
    _name = name;
    _longName = name;
    _actionType = TimeSeriesDef.NoAction;
    _display = TimeSeriesDef.LineStyle;
    _valueType = TimeSeriesDef.UnknownType;
    _unitAdjust = false;
  }
  /**
   * actionType, valueType and display take the TimeSeriesDef constants. Note that valueType comes
   * before display here.
   */
  public TimeSeriesFidDef(
    int fid,
    String name,
    String longName,
    int actionType,
    int valueType,
    int display,
    boolean unitAdjust) {
    _fid = fid;
    _name = name;
    _longName = longName;
    _actionType = actionType;
    _valueType = valueType;
    _display = display;
    _unitAdjust = unitAdjust;
  }
  /**
   * Return field action type which is used to for bucketting time series data
   * to new periods
   * 
   * @return int action type
   */
  public int action() {
    return _actionType;
  }
  /**
   * Return field display style recommendation
   * 
   * @return int style
   */
  public int display() {
    return _display;
  }
  
  /**
   * return field id
   * 
   * @return int field id
   */
  public int fid() {
    return _fid;
  }
  /**
   * Return longName
   * 
   * @return String long name
   */
  public String longName() {
    return _longName;
  }
  
  /**
   * Return field name
   * 
   * @return String name
   */
  public String name() {
    return _name;
  }
  
  /**
   * Return field unit Adjust?
   * 
   * @return boolean true if unitAdjustable
   */
  public boolean unitAdjust() {
    return _unitAdjust;
  }
  
  /**
   * Return field value type
   * 
   * @return int value type
   */
  public int valueType() {
    return _valueType;
  }

  protected int _fid;
  protected String _name;
  String _longName;
  int _actionType;
  int _valueType;
  int _display;
  boolean _unitAdjust;
}
