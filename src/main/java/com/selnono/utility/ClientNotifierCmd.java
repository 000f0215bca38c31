package com.selnono.utility;

/** 
 *  The <code>ClientNotifierCmd</code> class is the abstract interface
 *  for a command executed on each client of a <code>ClientNotifier</code>.
 */
public abstract class ClientNotifierCmd {
    /** 
     *  Execute the command 
     *  @param theClient The specific client for whom the notification
     *         code is being exected.
     */
    public abstract void execute(Object theClient);
};
