package com.selnono.sfc.realtime.chains.general;

/**
 * One position of a chain, named by its RIC value; ChainElementRecordClient treats an empty value
 * as no instrument.
 */
public interface RecordChainElement
{
   /**
   * Return the element client
   * 
   * @return element client if the element is a ChainElement of a client and null otherwise
   */
   public RecordChainElementClient client();
	
   /**
   * Return the name of the RIC the chain element is associated with.
   *
   * @return the name of the individual chain element.
   */
   public String value();
   
   public String previousValue();
   
   public int index();
   /**
    * Sets the client of this chain element.
    * 
    * @param aClient
    */
   public void setClient(RecordChainElementClient aClient);
   
   /**
    * Removes the client of this chain element
    *
    */
   public void unsetClient();
}
