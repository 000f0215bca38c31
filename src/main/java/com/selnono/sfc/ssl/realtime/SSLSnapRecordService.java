/*
 * Record service that reuses the realtime service setup and then switches its proxy service to
 * snapshot mode, so recovery registers snapshot interest.
 */
package com.selnono.sfc.ssl.realtime;

import com.selnono.sfc.ssl.SSLClientConnection;
import com.selnono.utility.ObjectId;
import com.selnono.utility.config.ConfigDb;

public class SSLSnapRecordService extends SSLRTRecordService {

   public SSLSnapRecordService(ObjectId instanceId, ConfigDb config,
      String name, SSLClientConnection connection)
   {
      super(instanceId, config, name, connection);
	  _proxyService._snapshot = true;
   }
}
