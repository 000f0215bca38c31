/*
 * Contract for objects that parse SubMsg messages and release their resources in cleanup.
 */
package com.selnono.sfc.sub;

public interface Parser
{
  abstract void cleanup ();
  abstract void parse (SubMsg message);
}
