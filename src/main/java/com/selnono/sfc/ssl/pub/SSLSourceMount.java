/*
 * Mounts one source on a publish server and then admits or refuses inbound publisher sessions. The
 * constructor reads the configuration, registers this object as the server's client and mounts the
 * source. It records a failure in the error flag instead of throwing. Each session request is
 * checked for a duplicate publisher and against the session limit. The result is handed to the
 * connection as two events: one accepts or rejects the session, the other reports the outcome.
 * Accepted sessions are kept in a table keyed by publisher until they disconnect or the mount is
 * cleaned up.
 */
package com.selnono.sfc.ssl.pub;

import com.selnono.sfc.ssl.SSLServerConnection;
import com.selnono.ssl.api.SapiException;
import com.selnono.ssl.api.SapiPublishServer;
import com.selnono.ssl.api.SapiPublishServerClient;
import com.selnono.ssl.api.SapiPublisher;
import com.selnono.ssl.api.SourceMountOptions;
import com.selnono.utility.ObjectId;
import com.selnono.utility.Trace;
import com.selnono.utility.config.ConfigDb;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This class represents the connection between a single SSL mounting entity and the MSP PublishServer.
 */
public class SSLSourceMount implements SapiPublishServerClient
{
	public SSLSourceMount(ObjectId id, ConfigDb configDb, SapiPublishServer server, SSLServerConnection connection)
	{
		_error = false;
		_instanceId = id;
		_configDb = configDb;
		_server = server;
		_connection = connection;

		// Must run before mounting, because the mount options are built from the IPC server name
		// and TCP no-delay values read here.
		readConfiguration();	

		try
		{
			_server.initialize(this);
			SourceMountOptions sourceMountOptions = _server.getSourceMountOptions();
			sourceMountOptions.setString((byte) 1, "");
			sourceMountOptions.setIpcServerName(_ipcServerName);
			sourceMountOptions.setBoolean((byte) 11, _tcpNoDelay);
			_server.sourceMount(sourceMountOptions);
		}
		catch (SapiException e)
		{
		 	// The constructor does not rethrow, so callers must check error() to learn that the
		 	// mount failed.
		 	_error = true;
			Trace.log(_instanceId, 3, "SSLSourceMount using ipcServerName " + _ipcServerName + "failed.");
			e.printStackTrace();
		}
	}
	
	/**
	 * Cleanup method.
	 */
	public void cleanup()
	{
		if (_instanceId != null)
		{
		}

		if (_sourceSessions != null)
		{
			// Each session is cleaned up with disconnect set, which dismounts its publisher
			// session, before the server itself is cleaned up.
			for (Enumeration e = _sourceSessions.elements() ; e.hasMoreElements() ;)
				((SSLSourceSession)e.nextElement()).cleanup(true);
			// After this, sessions() returns null.
			_sourceSessions = null;
		}
	
		_server.cleanup();
		_server = null;
		_connection = null;
		_configDb = null;

		_instanceId = null;
	}

	/**
	 * Return whether mounting the source failed.
	 */	
	public boolean error()
	{
		return _error;
	}

	/**
	 * Configure this instance.
	 */	
	protected void readConfiguration()
	{
		// With no configured values, the open limit is 500, at most 10 sessions are allowed and
		// TCP no-delay is off.
		_openLimit = _configDb.variable(_instanceId, "sessionOpenLimit", "500").toInteger();
		_maxSourceSessions = _configDb.variable(_instanceId, "maxSourceSessions", "10").toInteger();
		_ipcServerName = _configDb.variable(_instanceId, "ipcServerName", "triarch_sink").toString();
		_tcpNoDelay = _configDb.variable(_instanceId, "tcpNoDelay", "false").toBoolean();
	}
	
	/**
	 * This method is called by a SourceSession when it disconnects.
	 */
	public void removeSession(SapiPublisher publisher, SSLSourceSession sourceSession)
	{
		// The table is keyed by publisher, so the session argument is not needed to find the
		// entry.
		_sourceSessions.remove(publisher);
	}
	
	/**
	 * Return the IPC Server Name.
	 */
	public String ipcServerName()
	{
		return _ipcServerName;
	}
	
	/**
	 * The SourceMount maintains a list of SourceSessions.
	 */
	public Enumeration sessions()
	{
		if (_sourceSessions != null)
			return _sourceSessions.elements();
		return null;
	}

	/**
	 * This method is called by the MSP API Layer to process an Inbound request.
	 */
	public void processSessionRequest(SapiPublisher publisher)
	{
		Trace.log(_instanceId, 0, "SSLSourceMount.processSessionRequest: hostName = " + publisher.getRemoteHost() + 
					", userName = " + publisher.getRemoteUser() + ", sessionOptions = " + publisher.getSessionOptions());
					
		SSLSourceSession sourceSession = null;
		boolean accepted = true;
		String rejectedText = "";

		// Only sessions already stored are found here; a publisher whose acceptance is still
		// queued is not yet in the table.
		sourceSession = (SSLSourceSession)_sourceSessions.get(publisher);
		if (sourceSession != null)
		{
			rejectedText = "SSLConnection.processSessionRequest: received request for existing publisher";
			Trace.log(_instanceId, 3, rejectedText);
			accepted = false;
		}

		// Example: with the default limit of 10, a request arriving while 10 sessions are stored
		// or awaiting acceptance is rejected. If the publisher is also a duplicate, this message
		// replaces the duplicate message.
		synchronized (this)
		{
			// The pending count covers sessions that have been approved but not yet stored, since
			// the store happens later in SessionAcceptThread.
			if (_sourceSessions.size() + _pendingAccepts >= _maxSourceSessions)
			{
				accepted = false;
				rejectedText = "Too many sessions. Limit is " + _maxSourceSessions + ".";
				Trace.log(_instanceId, 3, rejectedText);
			}
			// Only accepted requests reserve a slot, which keeps this increment matched by the
			// single decrement in SessionAcceptThread's finally block.
			if (accepted)
				_pendingAccepts++;
		}

		// Both events are given to the connection in this order: first the accept or reject, then
		// the report to the connection.
		_connection.addEvent(new SessionAcceptThread(accepted, publisher, sourceSession, rejectedText));
		
		_connection.addEvent(new ServerCallBack(publisher, accepted, rejectedText));
	}

	/**
	 *  This class contains a thread for interacting with the MSP Toolkit when accepting sessions.
     */
	class SessionAcceptThread extends Thread
	{
		public SessionAcceptThread(boolean accepted, SapiPublisher publisher, SSLSourceSession session, String rejectedText)
		{
			super("SessionAcceptance Thread");
			this.accepted = accepted;
			this.publisher = publisher;
			this.session = session;
			this.rejectedText = rejectedText;
		}
		public void run()
		{
			if (accepted == true)
			{
				try 
				{
					publisher.acceptSession(_openLimit, publisher.getSessionOptions());
					session = new SSLSourceSession(_instanceId, _configDb, _connection, publisher, publisher.getRemoteUser());
					// If acceptSession or the session constructor throws, nothing is stored, and
					// the reserved slot is still released below.
					_sourceSessions.put(publisher, session);
				}
				catch (NullPointerException e)
				{
					Trace.log("SessionAcceptThread::run",
                        0, "Session acceptance cancelled because of no publisher available");
				}
				catch (SapiException e)
				{
					Trace.log(_instanceId, 3, "Failed to accept session: " + e.getMessage());
				}
				finally
				{
					// Locks the outer mount, the same monitor processSessionRequest uses, so the
					// count and the limit check stay consistent.
					synchronized (SSLSourceMount.this)
					{
						_pendingAccepts--;
					}
				}
			}
			else
			{
				try {
					// If both checks failed, rejectedText carries the session-limit message.
					publisher.rejectSession(2, rejectedText);
				}
				catch (NullPointerException e)
				{
					Trace.log("SessionAcceptThread::run",
                        0, "Session acceptance cancelled because of no publisher available");
				}
				catch (SapiException e)
				{
					Trace.log(_instanceId, 3, "Failed to reject session: " + e.getMessage());
				}
			}
		}

		private boolean accepted;
		private SapiPublisher publisher;
		private SSLSourceSession session;
		private String rejectedText;
	}

	class ServerCallBack implements Runnable
	{
		public ServerCallBack(SapiPublisher publisher, boolean accepted, String rejectedText)
		{
			this.publisher = publisher;
			this.accepted = accepted;
			this.rejectedText = rejectedText;
		}
		
		public void run()
		{
			// accepted is the decision made at request time, so success is reported even if
			// acceptSession later fails.
			if (accepted)
				_connection.processSessionAccepted(publisher.getRemoteHost());
			else
				_connection.processSessionRejected(publisher.getRemoteHost(), rejectedText);
		}
	
		private SapiPublisher publisher;
		private boolean accepted;
		private String rejectedText;
	}
	 
	protected ConfigDb _configDb;
	protected ObjectId _instanceId;
	protected SapiPublishServer _server;
	protected SSLServerConnection _connection;
	protected boolean _error;
	int _openLimit;
	int _maxSourceSessions;
	String _ipcServerName;
	boolean _tcpNoDelay;
	/**
	 * Read and changed only while holding the mount's monitor.
	 */
	private int _pendingAccepts = 0;
	
	/**
	 * Maps each SapiPublisher to its SSLSourceSession.
	 */
	protected Hashtable _sourceSessions = new Hashtable();
}
