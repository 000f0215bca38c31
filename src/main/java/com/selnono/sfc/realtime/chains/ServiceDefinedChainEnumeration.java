/*
 * Walks the chain's _elements Vector by position, holding the Vector itself rather than a copy, so
 * changes made during iteration are seen.
 */
package com.selnono.sfc.realtime.chains;

import java.util.Enumeration;
import java.util.Vector;

class ServiceDefinedChainEnumeration implements Enumeration
{
  protected int _index;
  Vector _elements;

  public ServiceDefinedChainEnumeration(ServiceDefinedChain chain)
  {
    _index = 0;
    _elements = chain._elements;
  }

  public boolean hasMoreElements()
  {
    return _index < _elements.size();
  }

  public Object nextElement()
  {
    Object o;

    o = _elements.elementAt(_index);
    _index++;

    return o;
  }
}
