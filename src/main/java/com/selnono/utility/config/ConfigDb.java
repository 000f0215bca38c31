package com.selnono.utility.config;

import com.selnono.utility.ObjectId;

/**
  This class provides an interface to the configuration database.
 */  
public interface ConfigDb
{
    /**
      Returns true if a token exists within an object's hierarchy
      
      @param who the hierarchy of the token.
      @param variable the address of the token to search for.
      @return True means the variable exists for the objectId, otherwise false.
     */  
    boolean has(ObjectId who, String variable);

    /**
      Gets the user-set value for a variable within an object's space.
      The algorithm used to locate the correct value to use is as
      follows: <P>
      <ul>
      <li> <b>EXACT MATCHES</b> - First, search for a right hand identifier
      that exactly matches the name associated with the variable being
      searched for.  Each identifier must match up with one scope (minus a
      leading scope levelwildcard) in order for there to be a match.  If an
      identifier doesn't match a scope, then there is no match. <p>
      <li> <B>WILDCARD MATCHING</B> - Scopes can contain scope level
      wildcards to symbolize any name the object hierarchy might
      contain. The wildcard symbol is '*'. At each hierarchial level had the
      wildcard symbol been specified, it is skipped, and all lower levels
      continue to get matched against scopes.  Adjacent identifiers that do
      not match a specified scope are always extraneous.  Extraneous
      identifiers are extraneous only between scope qualifiers specified
      (long conjunctions).  Multiple wildcards can be used with
      identifiers. <p>
      <li> <b>CONFIGURATION LOOK-UP ORDER</b> - Configuration look-up order is
      from right to left at user interface - the lowest level of the
      hierarchy comes first, namely, from the leftmost LH value in the
      object's hierarchy. <p>
      </ul>

      @param  who is the object whose value you want to get.
      @param variable identifies which variable associated with the objectid.
      @return the object representing the variable being looked up.
     */  
    ConfigVariable variable(ObjectId who, String variable);

    /** Gets a user-set value for a variable within an object's space
        with a specified default.  If no value is found for the variable,
        then the return value will be defaulted to this value.
     * @param who Which object we're interested in.
     * @param variable What about the object do we care about?
     * @param defaultVal the value used when the variable isn't found.
     * @return Object that represents the keyed object.
     */
    ConfigVariable variable(ObjectId who, String variable, String defaultVal);
}
