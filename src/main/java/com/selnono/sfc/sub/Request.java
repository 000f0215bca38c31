/*
 * Subscription request passed between layers: symbol and subject, snapshot and rename flags, a
 * lock byte array and an Object subscription handle.
 */
package com.selnono.sfc.sub;

public interface Request
{
  abstract byte[] lock ();
  abstract void setLock (byte[] l);
  abstract void setSnapshot (boolean b);
  abstract void setSubject (String s);
  abstract void setSubscriptionHandle (Object o);

  abstract boolean rename ();
  abstract boolean snapshot ();
  abstract String subject ();
  abstract Object subscriptionHandle ();
  abstract String symbol ();
}
