/*
 * Request holder for a subscription symbol with an optional handle, a snapshot flag and a lock
 * byte array. subject and symbol read the same field, and rename always reports false.
 */
package com.selnono.sfc.ssl.sub;

import com.selnono.sfc.sub.Request;

public class SSLRequest implements Request
{

   String _symbol;
   Object _handle;
   boolean _snap = false;
   byte[] _lock;

   public byte[] lock() {
      return _lock;
   }

   public void setLock(byte[] l) {
       _lock = l;
   }

   public void setSnapshot(boolean snap){
      _snap = snap;
   }

   public void
   setSubscriptionHandle(Object handle)
   {
   	  _handle = handle;
   }

   public boolean
   rename()
   {
      return(false);
   }

   public boolean snapshot()
   {
      return _snap;
   }

   public String
   subject()
   {
      return(_symbol);
   }

   public Object
   subscriptionHandle()
   {
   	  return(_handle);
   }

   public String
   symbol()
   {
      return(_symbol);
   }

   public void
   setSubject(String symbol)
   {
      _symbol = symbol;
   }

}
