package com.selnono.sfc;

/**
 **********************************************************************************************
 * This interface receives status notifications from a Session.
 *
 **********************************************************************************************
 */

public interface SessionClient
{

/**
 **********************************************************************************************
 * Called when informational status regarding the session is received.
 *
 * @param source         the session that generated this notification
 * @param text           information text to accompany processing
 *
 **********************************************************************************************
 */

  void processSessionInfo(Session source, String text);

/**
 **********************************************************************************************
 * This is called when the session is up.
 *
 * @param source         the session that generated this notification
 * @param location       the location this session is connected to
 *
 **********************************************************************************************
 */

  void processSessionUp(Session source, String location);

/**
 **********************************************************************************************
 * This is called when the session is down
 *
 * @param source         the session that generated this notification
 * @param location       the location this session was connected to
 * @param reason         the reason the session went down
 *
 **********************************************************************************************
 */

  void processSessionDown(Session source, String location, String reason);
}
