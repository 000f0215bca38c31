package com.selnono.sfc.page.general;

/**
 * General-use class.  This class represents that holds data representing
 * an update row and provides the contents of the row and whether
 * the row was updated.
 */
public class PageRegionUpdate {
  PageRegion _region;
  short _start;
  short _stop;

  /** Creates an object representing an update to a page at a region. **/
  public PageRegionUpdate(PageRegion reg, short start, short stop) {
    _region = reg;
    _start = start;
    _stop = stop;
  }

  /**
   * Equality compares start, stop and region row only. Updates from different region objects on
   * the same row compare equal.
   */
  public boolean equals(Object o){
    if(!(o instanceof PageRegionUpdate)){
      return false;
    }
    PageRegionUpdate upd = (PageRegionUpdate) o;
    if(upd._start != _start) return false;
    if(upd._stop != _stop) return false;
    if(upd._region.row() != _region.row()) return false;
    return true;
  }

  public int hashCode(){
    // Uses the same fields as equals, so equal updates hash alike. Start 3, stop 10, row 2 gives
    // 32. A null region throws.
    return (_start * _stop + _region.row());
  }


  /** PageRegion at which data was updated **/
  public PageRegion region() {
    return _region;
  }

  /** Starting column from which the data was updated. **/
  public short start() {
    return _start;
  }

  /** Ending column at which the data was updated. **/
  public short stop() {
    return _stop;
  }
}
