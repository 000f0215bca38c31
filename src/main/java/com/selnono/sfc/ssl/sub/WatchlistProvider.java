/*
 * Listener registry keyed by item name; the layer uses it to count the listeners for a symbol and
 * to enumerate the listeners for one symbol or for all symbols.
 */
package com.selnono.sfc.ssl.sub;

import java.util.Enumeration;

public interface WatchlistProvider
{
   public Enumeration elements();

   public Enumeration get(String key);

   public int getElementCount(String key);

   public boolean containsKey(Object key);

   public void add(Object key, Object listener);

   public void remove(Object key, Object listener);

   public void rename(String oldName, String newName);
}
