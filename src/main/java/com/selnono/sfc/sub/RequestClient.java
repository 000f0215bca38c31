/*
 * Callbacks delivered to a request's owner: sync, update and rename messages, stale and not-stale
 * notices per subject, info, inactive and entitlement text, and a hasData query.
 */
package com.selnono.sfc.sub;

public interface RequestClient
{
  public abstract boolean hasData ();
  public abstract void processEntitlementData (String text);
  public abstract void processInactive (String text);
  public abstract void processInfo (String message);
  
  public abstract void processNotStale (String subject);
  public abstract void processRename (SubMsg m);
  public abstract void processStale (String subject);
  public abstract void processSync (SubMsg m);
  public abstract void processUpdate (SubMsg m);
}
