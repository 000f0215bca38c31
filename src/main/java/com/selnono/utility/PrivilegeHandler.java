package com.selnono.utility;

import java.lang.reflect.Method;

/** 
  *  The PrivilegeHandler class provides a means of setting the privileges rights
  *  depending upon the class loading java Vitual machine. The static
  *  method getPrivilegeMethod returns an interface handling method
  *  for the configuration of correct application security rights, given
  *  privileges which the application must acquire. In other words,
  *  the return value is actually a method that will enable the appropriate
  *  security rights for that type of secure Virtual Machine.
 */
public class PrivilegeHandler {
    /**
     * Prefix shared by every SecurityException raised below.
     */
    protected static String ERROR_MSG = "Security exception: cannot enable security privileges";
    
    /**
     * The branch is chosen from the java.vendor property. The vendor classes are resolved by
     * reflection, so this class loads on VMs that lack them. getObject is null, so the returned
     * method is invoked without a target instance.
     */
    public static PrivilegeMethod getPrivilegeMethod() throws SecurityException {
        String vendor = System.getProperty("java.vendor");
        if (vendor == null) throw new SecurityException(ERROR_MSG + " [unknown vendor]");
        // Any failure to find a class or method becomes a SecurityException carrying the cause's
        // message. The unsupported-vendor exception thrown below is caught here too and rewrapped.
        try {
            // Both vendor methods are looked up by a single String parameter.
            Class[] arr = new Class[1];
            arr[0] = Class.forName("java.lang.String");
            // final so the anonymous classes below can capture it.
            final Method method;
            if (vendor.indexOf("Microsoft") != -1) {
                method = Class.forName("com.ms.security.PolicyEngine").getMethod("assertPermission", arr);
                return new PrivilegeMethod() {
                    Method target = method;
                    public Method getMethod() {
                        return target;
                    }
                    
                    public Object getObject() {
                        return null;
                    }
                    
                    public Object[] getParams() {
                        return new Object[] { "com.ms.security.PermissionID.NETIO" };
                    }
                };
            } else if (vendor.indexOf("Netscape") != -1) {
                method = Class.forName("netscape.security.PrivilegeManager").getMethod("enablePrivilege", arr);
                return new PrivilegeMethod() {
                    Method target = method;
                    public Method getMethod() {
                        return target;
                    }
                    
                    public Object getObject() {
                        return null;
                    }
                    
                    public Object[] getParams() {
                        return new Object[] { "30Capabilities" };
                    }
                };
            } else {
                throw new SecurityException(ERROR_MSG + " [" + vendor + " not supported ]");
            }
        } catch (Exception e) {
            throw new SecurityException(ERROR_MSG + " [" + e.getMessage() + "]");
        }
    }
}
