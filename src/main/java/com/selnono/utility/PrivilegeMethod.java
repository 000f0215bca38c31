package com.selnono.utility;

import java.lang.reflect.Method;

/** 
  *  The PrivilegeMethod interface provides a means of abstracting the details of method within Netscpae and Microsoft
  *  virtual machines. In a vendor neutral world no such service would be required!
 */
public interface PrivilegeMethod {
    /**
     * The three parts of one reflective call: the method, its target (null when none is needed)
     * and its arguments.
     */
    public Method getMethod();
    public Object getObject();
    public Object[] getParams();
}
