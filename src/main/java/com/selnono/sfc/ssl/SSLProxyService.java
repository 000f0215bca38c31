/*
 * Contract for a named service that takes connection messages and reasoned sync or stale
 * indications, and can be disabled.
 */
package com.selnono.sfc.ssl;

import com.selnono.ssl.api.SSLMsg;

public interface SSLProxyService {

    public String name();

    public void indicateSync(String reason);

    public void indicateStale(String reason);

    public void processConnectionMessage(SSLMsg msg);

    public void disable();
}
