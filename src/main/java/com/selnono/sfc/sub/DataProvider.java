/*
 * Callbacks a QueueItem uses to cancel, report on, issue or give up its request, plus a form that
 * takes a Vector of items; QueueLayer implements them.
 */
package com.selnono.sfc.sub;

import java.util.Vector;

public interface DataProvider
{
  abstract void queueCancel (Request request);
  abstract void queueInfo (Request request, String message);
  abstract void queueRelinquish (Request request, String message);
  abstract void queueRequest (Request request);
  abstract void queueRequest (Vector items);
}
