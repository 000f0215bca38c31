/*
 * Service pool whose factory method builds snapshot record services instead of realtime ones,
 * passing along the pool's instance id, configuration and connection.
 */
package com.selnono.sfc.ssl.realtime;

import com.selnono.sfc.ssl.SSLClientConnection;
import com.selnono.utility.ObjectId;
import com.selnono.utility.config.ConfigDb;

public class SSLSnapRecordServicePool extends SSLRTRecordServicePool {

   public SSLSnapRecordServicePool(ObjectId instanceId, ConfigDb config, SSLClientConnection connection) {
      super(instanceId, config, connection);
   }

   SSLRTRecordService createServiceInstance(String name) {
      return new SSLSnapRecordService(_instanceId, _configDb, name, _connection);
   }
}
