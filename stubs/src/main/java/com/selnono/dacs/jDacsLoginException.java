package com.selnono.dacs;

/**
 * Stand-in (see jDacsPrincipal): a check of a principal that is not logged in.
 */
public class jDacsLoginException extends jDacsException
{
  jDacsLoginException(String text)
  {
    super(text);
  }
}
