package com.selnono.ssl.api;

/**
 * Stand-in (see Frame): makes the mounts, and names the states of items.
 */
public class SSL
{
  /** the mount version that lets the server choose; the only one the stand-in server has */
  public static final int MOUNT_VERSION_AUTO = 0;

  static final String[] STATES = { "OK", "Stale", "Closed, recoverable", "Closed", "Info" };

  public static SapiSubscriber createSapiSubscriber(boolean useJni)
  {
    return new SapiSubscriber(useJni);
  }

  public static SapiPublishServer createSapiPublishServer(boolean useJni)
  {
    return new SapiPublishServer();
  }

  /**
   * @param state 0 OK, 1 stale, 2 closed and recoverable, 3 closed, 4 info
   */
  public static String stateString(byte state)
  {
    return (state >= 0 && state < STATES.length) ? STATES[state] : "State " + state;
  }

  public static String infoCodeString(byte code)
  {
    return stateString(code);
  }
}
