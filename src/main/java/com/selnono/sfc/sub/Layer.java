/*
 * Links a chain of subscription layers: open, close and closeRecover go down to _subscriber, and
 * process goes up to _processor. Both must be set through the setters before use, and cleanup
 * cleans the layer below and drops both links.
 */
package com.selnono.sfc.sub;

public class Layer implements SubInterface, SubProcessor
{
  protected SubInterface	_subscriber;
  protected SubProcessor	_processor;
  
  public void cleanup ()
  {
    if (_subscriber != null)
    {
      _subscriber.cleanup ();
      _subscriber = null;
    }
    _processor = null;
  }
  
  public void close (Request request)
  {
    _subscriber.close (request);
  }

  public void closeRecover (Request request)
  {
    _subscriber.closeRecover (request);
  }
  
  public void open (Request request)
  {
    _subscriber.open (request);
  }

  public void process (SubMsg message)
  {
    _processor.process (message);
  }

  public void setProcessor(SubProcessor p)
  {
    _processor = p;
  }
  
  public void setSubscriber(SubInterface s)
  {
    _subscriber = s;
  }

}
