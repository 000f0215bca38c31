package com.selnono.sfc.ssl;

/**
 * An interface for retrieving information of interest from SapiClientImpl instances.
 *
 **/
public interface SapiClientConnectionClient {

    /**
     * A notification that a fault has occured on an SapiClient instance.
     * @param msgHandler The SapiClientImpl instance generating the callback
     * @param text A descriptive text of the error
     */
    public void processCommsFault(SapiClientConnection msgHandler,
                                  String text);

    /**
     * A notification that an SapiClientImpl instance has recovered from a fault condition
     * @param msgHandler The SapiClientImpl instance generating the callback
     */
    public void processCommsRecovery(SapiClientConnection msgHandler);

    /**
     * A notification that a new service is available on the SapiClientImpl instance.
     * @param msgHandler The SapiClientImpl instance generating the callback
     * @param text The name of the service which has become available
     */
    public void processNewService(SapiClientConnection msgHandler,
                                  String text);
}
