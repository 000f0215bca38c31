/*
 * Subscribes each record's subject on the session's bus and keeps the record under that subject,
 * so that incoming messages find it again. Messages are not handled on the bus thread: each one is
 * queued on the connection's event queue, where the record is looked up and handed the unpacked
 * message. Snapshot services also drop a record's subscription when the record is removed.
 */
package com.selnono.sfc.sass3.realtime;

import com.selnono.bus.BusListener;
import com.selnono.bus.BusMessage;
import com.selnono.sfc.realtime.RecordImplClient;
import com.selnono.sfc.sass3.Sass3Connection;
import com.selnono.sfc.tib.realtime.TibProxyRTRecordService;
import com.selnono.sfc.tib.realtime.TibRecord;
import com.selnono.tibmsg.TibException;
import com.selnono.tibmsg.TibMsg;
import com.selnono.utility.ObjectId;
import com.selnono.utility.Trace;
import com.selnono.utility.config.ConfigDb;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A record service of a bus session: each requested record subscribes its subject, and the
 * messages of the subject reach the record on the session's event queue.
 */
public class Sass3ProxyRTRecordService extends TibProxyRTRecordService implements RecordImplClient, BusListener
{
  protected Sass3Connection _connection;
  /** subscribed records, by subject */
  protected Hashtable _subjects = new Hashtable();

  public Sass3ProxyRTRecordService(ObjectId id, String name, ConfigDb db, Sass3Connection connection, boolean snapshot)
  {
    super(id, name, db);
    _connection = connection;
    _snapshot = snapshot;
    setClient(this);
  }

  public synchronized void sendRequest(TibRecord tibRec)
  {
    try
    {
      // The handle is kept on the record for unsubscribeRecord; if subscribe throws, the subject
      // never enters _subjects and its messages are dropped.
      tibRec.setSubscriptionHandle(_connection.bus().subscribe(tibRec.subject(), this));
      _subjects.put(tibRec.subject(), tibRec);
    }
    catch (IOException e)
    {
      Trace.log(_instanceId, 3, "Cannot subscribe " + tibRec.subject() + ": " + e.getMessage());
    }
  }

  public void sendVectorRequest(Vector tibRecVector)
  {
    for (int i = 0; i < tibRecVector.size(); i++)
      sendRequest((TibRecord)tibRecVector.elementAt(i));
  }

  protected synchronized void unsubscribeRecord(TibRecord rec)
  {
    Object handle = rec.subscriptionHandle();
    // No handle means the record is not subscribed, so a repeated call does nothing.
    if (handle == null)
      return;
    // The handle and the map entry are cleared before the bus call, so the record is forgotten
    // even if unsubscribe throws.
    rec.setSubscriptionHandle(null);
    _subjects.remove(rec.subject());
    try
    {
      _connection.bus().unsubscribe(handle);
    }
    catch (IOException e)
    {
      Trace.log(_instanceId, 3, "Cannot unsubscribe " + rec.subject() + ": " + e.getMessage());
    }
  }

  protected void unsubscribeRecords(Vector vec)
  {
    for (int i = 0; i < vec.size(); i++)
      unsubscribeRecord((TibRecord)vec.elementAt(i));
  }

  /**
   * A snapshot's record leaves the service after its image: its subject is unsubscribed as well.
   */
  public synchronized void removeRTRecordImpl(String symbol)
  {
    // Only a snapshot record still in _tibRecords is taken out of that map and unsubscribed before
    // the superclass removes it.
    if (_snapshot && _tibRecords.get(symbol) != null)
      unsubscribeRecord((TibRecord)_tibRecords.remove(symbol));
    super.removeRTRecordImpl(symbol);
  }

  public void processBusMessage(final BusMessage msg)
  {
    _connection.addEvent(new Runnable()
    {
      public void run()
      {
        // The lookup runs on the event thread, so a message for a subject unsubscribed in the
        // meantime is dropped.
        TibRecord tibRec = (TibRecord)_subjects.get(msg.subject);
        if (tibRec == null)
          return;
        TibMsg tibMsg = new TibMsg();
        try
        {
          // A null payload unpacks as empty bytes; if unpacking fails, the record still gets the
          // message type, status and text.
          tibMsg.UnPack(msg.data == null ? new byte[0] : msg.data);
        }
        catch (TibException e)
        {
          Trace.log(_instanceId, 3, "Bad message for " + msg.subject + ": " + e.getMessage());
        }
        tibRec.processMessage(tibRec.symbol(), tibMsg, msg.msgType, msg.recStatus, msg.errorText);
      }
    });
  }

  public void processBusDisconnected(String text)
  {
  }
}
