package com.selnono.sfc.util.impl;

import java.util.Timer;

/**
 * The one timer thread that all sessions of this library share. It is a daemon, so it does not
 * keep an application alive.
 */
public class GlobalTimer
{
  public static Timer _timer = new Timer("JSFC Global Timer", true);
}
