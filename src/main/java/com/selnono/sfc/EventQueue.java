package com.selnono.sfc;

import com.selnono.utility.LinkedList;
import com.selnono.utility.Trace;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Enumeration;

import javax.swing.SwingUtilities;

/**
 ***********************************************************************************************
 * This class is used to process incoming callbacks in a separate thread, or on the
 * AWT/Swing event dispatch thread.
 *
 ***********************************************************************************************
 */

public class EventQueue implements Runnable
{
  /**
   * Wraps an event so invokeAndWait can block until it has run. _done is set in finally, so the
   * waiting caller wakes even when the event throws.
   */
  class WaitRunnable implements Runnable
  {
    WaitRunnable(Runnable e)
    {
      _event = e;
    }

    @Override
    public void run()
    {
      try
      {
        _event.run();
      }
      finally
      {
        done();
      }
    }

    /**
     * Wakes the waiting caller. _done is written and read only under this wrapper's monitor. The
     * caller's while loop covers an event that finishes before the caller starts waiting, and also
     * spurious wakeups.
     */
    synchronized void done()
    {
      _done = true;
      this.notify();
    }
    Runnable _event;
    boolean _done;
  }

  protected static final int AWT = 3;
  protected static final int Notify = 1;
  protected static final int Poll = 0;
  protected static final int Swing = 2;
  /**
   * Shared across all queues and incremented once per Poll or Notify queue, so worker thread names
   * get increasing suffixes: 0, 1, 2.
   */
  protected static int ThreadId = 0;

  protected LinkedList _eventQueue;
  protected Method _method;
  /**
   * Milliseconds the Poll worker sleeps between queue checks. Notify workers wait for a notify
   * instead.
   */
  protected int _sleepTime = 1;
  /**
   * volatile because run() keeps looping only while this still refers to the worker thread.
   * cleanup() sets it to null from another thread to end the loop.
   */
  protected volatile Thread _thread;
  protected int _type;

/**
 ***********************************************************************************************
 * EventQueue constructor for a specified provider type.
 *
 * @param  queueType    The provider type. (valid values: "awt", "swing", "notify";
 *                      anything else polls)
 *
 ***********************************************************************************************
 */

  /**
   * @hidden
   */

  public EventQueue(String queueType)
  {
    // The AWT type finds java.awt.EventQueue.invokeLater by reflection. If the lookup fails,
    // _method stays null.
    if (queueType.equals("awt"))
    {
      _type = AWT;
      try
      {
        Class awt = Class.forName("java.awt.EventQueue");
        Class run = Class.forName("java.lang.Runnable");

        Class[] args = { run };
        _method = awt.getMethod("invokeLater", args);
      }
      catch (Exception e) {}
    }
    else
    if (queueType.equals("swing"))
      _type = Swing;
    else
    if (queueType.equals("notifiy") || queueType.equals("notify"))
      _type = Notify;
    else // assume poll
      _type = Poll;

    _eventQueue = new LinkedList();

    // Only Poll and Notify queues own a worker thread. AWT and Swing hand events to the platform
    // dispatch thread.
    if (_type == Poll || _type == Notify)
    {
      _thread = new Thread(this, "JSFC Event Thread " + ThreadId++);
      _thread.start();
    }
  }

/**
 ***********************************************************************************************
 * EventQueue constructor for a specified provider type and sleep time.
 *
 * @param  queueType    The provider type. (valid values: "awt", "swing", "notify";
 *                      anything else polls)
 * @param  sleepTime    specifies how many milliseconds the polling thread sleeps between
 *                      checks of the EventQueue; clamped to 1-50
 *
 ***********************************************************************************************
 */

  public EventQueue(String queueType, int sleepTime)
  {
    // Clamped to 1-50 ms: 0 becomes 1, 200 becomes 50, and 20 stays 20.
    if (sleepTime < 1)
      _sleepTime = 1;
    else
    if (sleepTime > 50)
      _sleepTime = 50;
    else
      _sleepTime = sleepTime;

    if (queueType.equals("awt"))
    {
      _type = AWT;
      try
      {
        Class awt = Class.forName("java.awt.EventQueue");
        Class run = Class.forName("java.lang.Runnable");

        Class[] args = { run };
        _method = awt.getMethod("invokeLater", args);
      }
      catch (Exception e) {}
    }
    else
    if (queueType.equals("swing"))
      _type = Swing;
    else
    if (queueType.equals("notifiy") || queueType.equals("notify"))
      _type = Notify;
    else // assume poll
      _type = Poll;

    _eventQueue = new LinkedList();

    if (_type == Poll || _type == Notify)
    {
      _thread = new Thread(this, "JSFC Event Thread " + ThreadId++);
      _thread.start();
    }
  }

/**
 ***********************************************************************************************
 * Get rid of all remaining events in the queue.
 *
 ***********************************************************************************************
 */

  public void cleanup()
  {
    synchronized (_eventQueue)
    {
      // A caller still waiting in invokeAndWait for a discarded event is woken.
      for (Enumeration e = _eventQueue.elements(); e.hasMoreElements(); )
      {
        Object o = e.nextElement();
        if (o instanceof WaitRunnable)
          ((WaitRunnable) o).done();
      }
      _eventQueue.removeAll();
      _thread = null;
      _eventQueue.notify();
    }
  }

/**
 ***********************************************************************************************
 * Call an event inside the queue, and wait for this to complete (for syncronous caller
 * threads).
 *
 * @param  e            The event to be run
 *
 ***********************************************************************************************
 */

  public void invokeAndWait(Runnable e)
  {
    // On the dispatch thread the event runs inline, because SwingUtilities.invokeAndWait throws an
    // Error when called from that thread.
    if (_type == Swing)
    {
      if (isDispatchThread())
        e.run();
      else
        try
        {
          SwingUtilities.invokeAndWait(e);
        }
        catch (java.lang.reflect.InvocationTargetException it)
        {
          it.printStackTrace();
        }
        catch (InterruptedException z) {}
    }
    else
    if (_type == AWT)
    {
      if (isDispatchThread())
        e.run();
      else
        try
        {
          SwingUtilities.invokeAndWait(e);
        }
        catch (java.lang.reflect.InvocationTargetException it)
        {
          it.printStackTrace();
        }
        catch (InterruptedException z) {}
    }
    else // assume poll or notify
    {
      // On the worker itself the event runs inline. Queueing it and waiting would block the only
      // thread that could run it.
      if (Thread.currentThread() == _thread)
        e.run();
      else
      {
        WaitRunnable wait = null;

        synchronized (_eventQueue)
        {
          wait = new WaitRunnable(e);
          // Synchronous events go to the front, so the caller waits only for the event currently
          // running.
          _eventQueue.putFirst(wait);

          if (_type == Notify)
            _eventQueue.notify();
        }

        try
        {
          // The wait holds only the wrapper's monitor, not the queue's, so the worker can still
          // dequeue and run the event. An interrupt ends the wait early.
          synchronized (wait)
          {
            while (!wait._done)
              wait.wait();
          }
        }
        catch (InterruptedException z) {}
      }
    }
  }

/**
 ***********************************************************************************************
 * Call an event inside the queue.
 *
 * @param  e            The event to be run
 *
 ***********************************************************************************************
 */

  public void invokeLater(Runnable e)
  {
    if (_type == Swing)
      SwingUtilities.invokeLater(e);
    else
    if (_type == AWT)
      try
      {
        Object[] args = { e };
        _method.invoke(null, args);
      }
      catch (Exception ev)
      {
      }
    else // assume poll or notify
    {
      synchronized (_eventQueue)
      {
        // Appending keeps invokeLater events in FIFO order. notify wakes a Notify worker blocked
        // in run().
        _eventQueue.putLast(e);
        if (_type == Notify)
          _eventQueue.notify();
      }
    }
  }

/**
 ***********************************************************************************************
 * Insert an event in the front of the queue.
 *
 * @param  e            The event to be run
 *
 ***********************************************************************************************
 */

  public void invokeNow(Runnable e)
  {
    // Swing and AWT have no front-of-queue insertion, so here the event joins the end like
    // invokeLater.
    if (_type == Swing)
      SwingUtilities.invokeLater(e);
    else
    if (_type == AWT)
      try
      {
        Object[] args = { e };
        _method.invoke(null, args);
      }
      catch (Exception ev)
      {
      }
    else // assume poll or notify
    {
      synchronized (_eventQueue)
      {
        // Each call inserts at the front, so successive invokeNow calls run newest first: A then B
        // run as B, A.
        _eventQueue.putFirst(e);
        if (_type == Notify)
          _eventQueue.notify();
      }
    }
  }

  protected boolean isDispatchThread()
  {
    if (_type == Poll || _type == Notify)
      return (Thread.currentThread() == _thread);
    else
      return SwingUtilities.isEventDispatchThread();
  }

  public String getStackTrace(Throwable t)
  {
    StringWriter sw = new StringWriter();
    t.printStackTrace(new PrintWriter(sw));
    return sw.toString();
  }

/**
 ***********************************************************************************************
 * This is the thread's run interface implemented from the Java Runnable class.
 *
 ***********************************************************************************************
 */

  @Override
  public void run()
  {
    Thread ct = Thread.currentThread();
    while (_thread == ct)
    {
      // Emptiness is checked without the lock, but the dequeue itself is locked against concurrent
      // putFirst and putLast.
      while (!_eventQueue.isEmpty())
      {
        Runnable e = null;

        synchronized (_eventQueue)
        {
          e = (Runnable) _eventQueue.firstElement();
          _eventQueue.remove(e);
        }

        // A RuntimeException from an event is logged and the worker moves on to the next event. An
        // Error is not caught and ends the thread.
        try
        {
          e.run();
        }
        catch (RuntimeException t)
        {
          Trace.log("EventQueue", 3, "Error running event queue:\n" + getStackTrace(t));
        }
      }

      try
      {
        if (_type == Notify)
        {
          if (_thread == ct)
            synchronized (_eventQueue)
            {
              // Emptiness is re-checked under the lock, so an event queued after the inner loop
              // drained the queue is not missed by waiting.
              if (_eventQueue.isEmpty() && _thread == ct)
                _eventQueue.wait();
            }
        }
        else
          Thread.sleep(_sleepTime);
      }
      catch (InterruptedException w) {}
    }
  }
}
