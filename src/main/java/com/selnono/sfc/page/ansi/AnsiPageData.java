package com.selnono.sfc.page.ansi;

import com.selnono.ansi.AnsiDecoder;
import com.selnono.ansi.CharType;
import com.selnono.ansi.ListType;
import com.selnono.ansi.PageType;
import com.selnono.ansi.UpdateType;

import java.io.ByteArrayInputStream;

/**
 * <P>Data holder for the AnsiPage data interface. Use this class to
 * encapsulate the data input PageRows, PageColumns, PageType &amp; ListType
 * data.</P>
 * <p>Use the PageType page[] array to extract column and row data and the
 * ListType upd_list[] array for extracting out the regions.<P>
 *
 * <P>Apply ANSI data to the page through applyUpdate() or applyImage().
 * Thread synchronization to ensure that two threads don't access the data
 * at the same time is up to the caller.</P>
 */
public class AnsiPageData {
  /** Number of rows in the page **/
  short _pageRows;
  /** Number of cols in the page **/
  short _pageCols;
  /** Type that is used to hold a page's character data. */
  public PageType _pageType;
  /** Text that would represent the entire page. */
  String _txt;
  /** Type that is used to hold Update region data. */
  ListType _listType;
  /**
   * A Decoder use for updating a PageType.
   */
  AnsiDecoder _ansiDecode;
  /**
   * Decoder used to decode the ANSI stream into the PageType.
   */
  AnsiDecoder _ansiDecoder;
  /** Current region index in the upd_list[] array. */
  int _updateRowIndex;
  /** Number items remaining in the upd_list[] array. */
  int _updateListSize;
  /**
   * Creates an empty page of the given size.
   */
  public AnsiPageData(short pageRows, short pageCols) {
    _ansiDecode = new AnsiDecoder();
    _ansiDecoder = new AnsiDecoder();
    _pageType = new PageType(pageRows, pageCols);
    _listType = new ListType();
    _pageRows = pageRows;
    _pageCols = pageCols;
  }
  /**
   * Apply the byte data to a fresh PageType
   * which will be used for drawing the page to the screen.
   *
   * @param buf byte[] array of ANSI characters
   * @return true if the data was decoded, false on a decode error
   */
  public boolean applyImage(byte[] buf) {
    // A fresh PageType means cells the buffer never writes stay empty, instead of keeping the
    // previous image.
    _pageType = new PageType(_pageRows, _pageCols);
    return applyUpdate(buf);
  }
  /**
   * Apply the byte data to the underlying PageType
   * which will be used for drawing the page to the screen.
   *
   * @param buf byte[] array of ANSI characters
   * @return true if the data was decoded, false on a decode error
   */
  public boolean applyUpdate(byte[] buf) {
    // Status and update list are reset on each call, so the update list describes only regions
    // written by this buffer.
    _pageType.status.initStatus();
    _listType = new ListType();

    // Geometry is reapplied on every call. For a 25x80 page, end of row is 81 and scroll bottom is
    // 24.
    _ansiDecoder.qa_set_columns(_pageCols);
    _ansiDecoder.qa_set_rows(_pageRows);
    _ansiDecoder.qa_set_end_of_row((short) (_pageCols+1));
    _ansiDecoder.qa_set_scroll_bot((short) (_pageRows-1));

    ByteArrayInputStream bais = new ByteArrayInputStream(buf);

    // An empty buffer returns true without decoding. A zero from qa_decode stops at once and
    // leaves the page partly updated.
    while(bais.available() > 0){
      if(_ansiDecoder.qa_decode(_pageType, bais, _listType) == 0)
        return false;
    }
    return true;
  }

  void cleanup() {
    _pageType = null;
    _listType = null;
  }
  /**
   * Get the number of columns in the page.
   *
   * @return Number of columns as a short
   */
  public short columns() {
    return _pageCols;
  }

  /** Create a byte[] array of data from a region of the page, with
   *  empty cells turned into spaces.
   */
  public byte[]  getDataFromRegion(int row, int beg_col, int end_col) {

    // Here row and beg_col are 0-based and end_col is inclusive. With 80 columns, row 2 and
    // columns 5 to 9 give index 165 and length 5.
    int index = row * _pageCols + beg_col;
    int length = end_col - beg_col +1;
    CharType page[] = _pageType.page;
    byte[] buf = new byte[end_col - beg_col+1];
    char tmp;
    for(int i=0; i < length; i++){
      tmp = page[i+index].ch;
      // Empty cells become spaces. The char is then truncated to its low byte.
      if(tmp == (char) 0) tmp = (char) 32;
      buf[i] = (byte) tmp;
    }
    return buf;
  }

  /**
   * Get the first non-empty region from the update list.
   *
   * @return boolean on whether the list was successfully navigated was not.
   * 
   */
  public boolean getFirstUpdateRow() {
    // index is the last used slot, so the count is index+1. Regions whose upd_end is not past
    // upd_beg are skipped. On true, _updateRowIndex points at the region that the getUpdate*
    // methods read.
    _updateListSize = (short) (_listType.index+1);
    _updateRowIndex = 0;

    UpdateType reg = _listType.upd_list[_updateRowIndex];
    while(((int)reg.upd_end - (int)reg.upd_beg) <= 0
        && _updateListSize != 0){
        _updateListSize--;
        _updateRowIndex++;
        reg = _listType.upd_list[_updateRowIndex];
    }

    if(_updateListSize==0)
      return false;
    else
      return true;
  }

  /**
   * Get the next non-empty region from the update list.
   */
  public boolean getNextUpdateRow() {
    // Steps past the current region first, so call it only after getFirstUpdateRow() returned
    // true.
    _updateListSize--;
    _updateRowIndex++;
    if(_updateListSize==0)
      return false;

    UpdateType reg = _listType.upd_list[_updateRowIndex];
    while(((int)reg.upd_end - (int)reg.upd_beg) <= 0
        && _updateListSize != 0){
        _updateListSize--;
        _updateRowIndex++;
        reg = _listType.upd_list[_updateRowIndex];
    }

    if(_updateListSize==0)
      return false;
    else
      return true;
  }

  PageType getPageType() {
    return _pageType;
  }

  public short getUpdateColumnBegin() {
    return _listType.upd_list[_updateRowIndex].upd_beg;
  }
  public short getUpdateColumnEnd(){
    return _listType.upd_list[_updateRowIndex].upd_end;
  }
  /**
   * Get the row of updated (needs repaint) data.
   *
   * @return short specifying the row.
   */
  public short getUpdateRow() {
    return _listType.upd_list[_updateRowIndex].row;
  }
  /**
   * Number of character cells in the page.
   *
   * @return rows times columns
   */
  int imageLength() {
    // For example, 25 rows by 80 columns gives 2000 cells.
    return _pageRows * _pageCols;
  }
  /**
   * Get the number of rows in the page.
   *
   * @return Number of rows.
   */
  public short rows() {
    return _pageRows;
  }

  /**
   * Text representing the page data.
   */
  String text() {
    return _txt;
  }
}
