package com.selnono.sfc.ssl.realtime;

import com.selnono.sfc.realtime.RTRecordServiceImplEx;
import com.selnono.sfc.realtime.general.FidDb;
import com.selnono.sfc.ssl.SSLClientConnection;
import com.selnono.utility.ObjectId;
import com.selnono.utility.config.ConfigDb;

/**
 * Represents a record service in the server-side model and is used to obtain
 * SSLRTRecordImpl objects.
 * 
 * It may be associated with an RTRecordServicePoolImpl in the comms-based model.
 * 
 * A single SSL connection may have one or more associated instances of the
 * SSLRTRecordService class.
 * 
 * @see RTRecordServiceImplEx
 */
public class SSLRTRecordService extends RTRecordServiceImplEx
{
	/**
	 * Creates an SSLRTRecordService instance that provides a complementary
	 * RT Record Service for the specified proxyService instance
	 * 
	 * @param id
	 *            - identifies this instance
	 * @param db
	 *            - the configuration properties to be applied to this instance
	 * @param name
	 *            - the service-name
	 * @param connection
	 *            - the connection to which this instance belongs
	 */
	public SSLRTRecordService(ObjectId id, ConfigDb db, String name,
			SSLClientConnection connection)
	{
		// super(name) and _connection must be set before the proxy is built: its constructor calls
		// name() and setClient on this service.
		super(name);
		_connection = connection;
		setPartialRecordSupported(false);
		_proxyService = new SSLProxyRTRecordService(id, db, _connection, this);
	}

	/**
	 * Performs cleanup functionality upon instance termination
	 */
	protected void cleanup()
	{
		_proxyService.cleanup();
		disable();
	}

	/**
	 * Enables the service and causes recovery to take place if the connection
	 * is active at the time of the call
	 */
	public synchronized void enable()
	{
		if (!isEnabled())
		{
			// The flag is set before the connection check so that disable() below sees the service
			// enabled. While disconnected, disable finds nothing to close and clears the flag, so
			// the service ends up disabled.
			_enabled = true;
			if (!_connection.isConnected())
			{
				disable();
				return;
			}

			if (_proxyService != null)
			{
				// Recovery still depends on reRequestAll's own checks, such as the dictionary and
				// staleness.
				_proxyService.reRequestAll();
			}
		}
	}

	/**
	 * Disables the service
	 */
	public synchronized void disable()
	{
		// Records are closed only on a real enabled-to-disabled transition.
		if (isEnabled())
		{
			if (_proxyService != null)
			{
				_proxyService.closeAllRecords();
			}
			_enabled = false;
		}
	}

	/**
	 * Returns the enabled status of the service
	 * <p>
	 * 
	 * @return true if the service is enabled, otherwise false
	 */
	public boolean isEnabled()
	{
		return _enabled;
	}
	
	/**
	 * Reports the value of the snapshot flag
	 * <p>
	 * 
	 * @return true if this is a snapshot service, otherwise false
	 */
	public boolean isSnapshot()
	{
		return _proxyService._snapshot;
	}

	/**
	 * Accesses the field database
	 * 
	 * @return the field database.
	 */
	public FidDb fidDb()
	{
		return _proxyService.fidDb();
	}

	/**
	 * SSLClientConnection that owns this instance
	 */
	SSLClientConnection _connection;

	/**
	 * When true service is enabled
	 */
	boolean _enabled;

	int _maxPendingLimit;

	/**
	 * Proxy service object.
	 */
	public SSLProxyRTRecordService _proxyService;

	SSLClientConnection connection()
	{
		return _connection;
	}
}
