package com.selnono.utility.config;

import com.selnono.utility.ObjectId;

import java.util.Enumeration;
import java.util.Vector;

/**
  All scope instances exist by value, not reference, although the storage is
  by reference on the heap.  Thus the variable value stored for any instance
  is a physical reference to a string initialized else where, and this value
  is never modified (update API replaces the value associated with the scope).
 */  
public class ConfigVarRepresentation
{
    /**
      Constructor
     */
    public ConfigVarRepresentation(String name)
    {
        _varName = name;
        _scopeInstances = new Vector();
    }

    /**
      Override of 'toString'.
     */
    public String toString()
    {
        // One line is produced per scope, with the scope and the variable name joined directly,
        // for example "*a.b.name : v".
        String result = new String();
        for (int i=0; i<_scopeInstances.size(); i++)
        {
            ScopeInstance curInstance = (ScopeInstance)_scopeInstances.elementAt(i);
            String tmp = curInstance._scope + _varName + " : " + 
                         curInstance._varValue + '\n';
            result = result.concat(tmp);
        }

        return result;
    }

    /**
      Adds a variable to the object
      
      @param scope the scoping pattern the value belongs to.
      @param varValue the value stored for the scope.
     */  
    public void addScopeInstance(String scope, Object varValue)
    {
        // Check for scope that already exists: if so, update value.
        ScopeInstance scopeInstance = null;
        // Scopes are compared as exact strings, so each distinct scope string holds at most one
        // value.
        for (int i=0; i<_scopeInstances.size(); i++)
        {
            scopeInstance = (ScopeInstance)_scopeInstances.elementAt(i);
            if (scopeInstance._scope.equals(scope))
            {
                break;
            }
            else
            {
                // This is cleared so that a loop ending without a match leaves null.
                scopeInstance = null;
            }
        }

        if (scopeInstance != null)
        {
            scopeInstance._varValue = varValue;
        }
        else    // Else we have a new scope, so add it:
        {
            scopeInstance = new ScopeInstance();
            scopeInstance._scope = scope;
            scopeInstance._varValue = varValue;
            _scopeInstances.addElement(scopeInstance);
        }
    }

    /**
      Searches for the variable value whose scope best matches the
      specified instanceID.
      
      @param instanceID is the ID associated with the object being specified.
      @return The value corresponding to the specified object is returned.
     */  
    public Object getVariable(ObjectId instanceID)
    {
        // Starting at -1 lets a conformity of 0 (a "*" or empty scope) still win. Because the test
        // is strict, ties keep the earliest added scope.
        int bestConformity = -1;
        Object bestMatchScopedValue = null;

        for (int i=0; i<_scopeInstances.size(); i++)
        {
            ScopeInstance curInstance = (ScopeInstance)_scopeInstances.elementAt(i);
            int conformLevel = 0;
            try
            {
                conformLevel = getConformity(instanceID, curInstance._scope);
            }
            catch (ConfigDbParseError e)
            {
                // malformed scope in ConfigDb.
                continue;
            }

            // A -1 (no match) never beats the start value, so null is returned when no scope
            // matches.
            if (conformLevel > bestConformity)
            {
                bestConformity = conformLevel;
                bestMatchScopedValue = curInstance._varValue;
            }
        }

        return bestMatchScopedValue;
    }

    /**
      Returns the extent to which a scope represents an instanceID.

      @param instanceID points to an object whose hierarchy will be used.
      @param scope is the scoping pattern that is being matched.
      @return the integer result of the comparison is returned.
     */  
    public static int getConformity(ObjectId instanceID, String scope) throws ConfigDbParseError
    {
        // The result is the number of scope identifiers matched in order against the id's parts, 0
        // for a wildcard-only match, and -1 for no match. For example, id parts [x, a, b] against
        // "*a.b*" give 2.
        final char looseBind = '*'; // means something wildcarded
        final char tightBind = '.'; // identifiers must match

        int i = 0;
        int instanceIndex = 0;
        int conformity = 0;
        char scopeBinding;

        Enumeration idEnum;
        Vector instance = new Vector();

        idEnum = (instanceID != null) ? instanceID.elements() : new Vector().elements();
        while (idEnum.hasMoreElements())
        {
            instance.addElement(idEnum.nextElement());
        }

        // A leading '*' lets the first identifier skip ahead to any later part of the id.
        if (scope != null && scope.length() > 0 && scope.charAt(i) == looseBind)
        {
            scopeBinding = looseBind;
            i++;
        }
        else
        {
            scopeBinding = tightBind;
        }

        if (i == scope.length())
        {
            if (scopeBinding == looseBind) // a lone wildcard scope, "*"
            {
                return 0;
            }
            else    // an empty scope
            {
                // An empty scope matches only an empty id.
                if (instanceID == null || instanceID.count() == 0) // an empty scope to match an empty array
                {
                    return 0;
                }
                else    // an empty scope to match a non-empty array
                {
                    return -1;
                }
            }
        }
        else    // scope has more parts to it
        {
            if (instanceID == null || instanceID.count() == 0 || instance.size() == 0)
            {
                // Check for "wildcard" match
                if (scope == null ||
                    scope.length() == 0 ||
                    (scope.length() == 1 && scope.charAt(0) == looseBind))
                {
                    return 0;
                }
                else
                {
                    return -1;
                }
            }
            else
            {
                while (true)   // loop through scope parts
                {
                    String curScopePart = null;
                    int scopeBind = scopeBinding; // copy the current value which corresponds to currentScopePart inside the while loop
                    int scopeOffset = i; // offset of the beginning of the current scope part.

                    for (; i<scope.length(); i++)    // look for next separator
                    {
                        char c = scope.charAt(i);
                        if (c == tightBind || c == looseBind)
                        {
                            // Adjacent separators, or a separator straight after the leading '*',
                            // are rejected, as in "a..b" or "**a".
                            if (i == scopeOffset) // there's nothing from after the last separator to this one, so this part isn't set.
                            {
                                throw new ConfigDbParseError();
                            }
                            else
                            {
                                curScopePart = scope.substring(scopeOffset, i);
                                scopeBinding = c; // an identifier is following this separator.
                                i++;
                                break;
                            }
                        }
                    }

                    // A part with no separator after it is never compared. It matches if the id is
                    // used up or the part was wildcarded; otherwise the scope fails.
                    if (curScopePart == null)    // scope ends in a separator, or doesn't have a separator
                    {
                        if (instanceIndex >= instance.size()) // Scope dangles off end of instance
                        {
                            return conformity;
                        }

                        if (scopeBind == looseBind)
                        {
                            return conformity;
                        }

                        return -1;
                    }
                    else if (instanceIndex >= instance.size())    // scope has another part: not conforming
                    {
                        return -1;
                    }

                    if (curScopePart.equals((String)instance.elementAt(instanceIndex)))
                    {
                        conformity++;
                        instanceIndex++;
                    }
                    else    // cur scope part doesn't match cur instance part
                    {
                        if (scopeBind == looseBind)
                        {
                            // A wildcarded part skips forward to the next equal id part. The
                            // skipped parts add nothing to conformity.
                            do
                            {
                                instanceIndex++;
                                if (instanceIndex >= instance.size())
                                {
                                    return -1;
                                }
                            }
                            while (!curScopePart.equals((String)instance.elementAt(instanceIndex)));

                            conformity++;
                            instanceIndex++;
                        }
                        else
                        {
                            return -1;
                        }
                    }
                }
            }    // if obj is null or scope has more parts...
        }    // if scope has parts...
    }

    class ScopeInstance
    {
        public String _scope;
        public Object _varValue;
    }

    
    protected String _varName;
    protected Vector _scopeInstances;

    protected final static char LOOSE_BIND = '*'; // means something wildcarded
    protected final static char TIGHT_BIND = '.'; // identifiers must match
    
}
