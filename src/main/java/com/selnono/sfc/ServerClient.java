package com.selnono.sfc;

/**
 **********************************************************************************************
 * This interface has been built to relay notifications from a Session associated 
 * with a Publisher.
 *
 **********************************************************************************************
 */

public interface ServerClient
{

/**
 **********************************************************************************************
 * Callback method associated with a client session attached to a Publisher 
 * running on the network.  When network response to a request for a session 
 * with a Publisher is received, this notification is generated.
 *
 * @param source    the session that generated this notification
 * @param location  the location this session is connected to
 *
 **********************************************************************************************
 */

  public void processClientSessionAccepted(Session source, String location);

/**
 **********************************************************************************************
 * Callback method associated with a client session associated with a 
 * Publisher running on the network.  When network response to a request for a 
 * session with a Publisher is received, this notification is generated.
 *
 * @param source    the session that generated this notification
 * @param location  the location this session is connected to.
 * @param text      additional information text (optional)
 *
 **********************************************************************************************
 */

  public void processClientSessionDisconnected(Session source, String location, String text);

/**
 **********************************************************************************************
 * Callback method associated with a client session associated with a 
 * Publisher running on the network.  When network response to a request
 * for a session with a Publisher is received, this notification is 
 * generated.
 *
 * @param source    the session that generated this notification
 * @param location  the location this session is connected to.
 * @param text      additional information text (optional)
 *
 **********************************************************************************************
 */

  public void processClientSessionRejected(Session source, String location, String text);
};
