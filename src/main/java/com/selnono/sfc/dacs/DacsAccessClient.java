package com.selnono.sfc.dacs;

import com.selnono.dacs.jDacsPrincipal;

public interface DacsAccessClient {
    /**
     * Notification interface for DACS repermission event processing.
     */
    public void processRepermission(jDacsPrincipal dacsPrincipal);

    /**
     * Notification interface for User Logout processing.
     */
    public void processForcedLogout(jDacsPrincipal dacsPrincipal);
}
