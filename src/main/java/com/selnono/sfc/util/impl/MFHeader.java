package com.selnono.sfc.util.impl;

/**
 * The header of a Marketfeed message, as MFParser read it.
 */
public class MFHeader
{
  protected int _opcode;
  protected int _fieldListNumber;

  /**
   * @return the message type: 340 image, 318 verify, 316 update, 317 correction, 312 close; 0
   *         when the header could not be read
   */
  public int getOpcode()
  {
    return _opcode;
  }

  /**
   * @return the field list (record template) number of an image or verify; 0 when the message
   *         carries none
   */
  public int getFieldListNumber()
  {
    return _fieldListNumber;
  }
}
