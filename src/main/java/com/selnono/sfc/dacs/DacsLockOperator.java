/*
 * Nibble codes that parseLock reads as operators; decimal digits 0 to 9 are PE digits instead.
 */
package com.selnono.sfc.dacs;

public interface DacsLockOperator {
    final static int LOCK_AND_OPERATOR = 10;
    final static int LOCK_OR_OPERATOR = 11;
    final static int LOCK_EOF_OPERATOR = 12;
    final static int LOCK_EOS_OPERATOR = 13;
    final static int LOCK_EXTEND_OPERATOR = 15;
}
