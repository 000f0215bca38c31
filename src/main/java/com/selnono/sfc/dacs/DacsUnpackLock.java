/*
 * Unpacks a DACS lock byte array into a Vector of DacsLockElement and renders it as text. The lock
 * is read as a stream of 4-bit nibbles, high nibble first: a version nibble, then for each service
 * a 4-nibble id followed by decimal PE digits separated by AND or OR nibbles, closed by EOS
 * (another service follows) or EOF (end). parseLock clears the vector on every error path, so a
 * thrown InvalidObjectException never leaves a partial result; toString only reads the elements
 * parseLock built.
 */
package com.selnono.sfc.dacs;

import java.io.InvalidObjectException;
import java.util.Vector;

public class DacsUnpackLock {

    // TEST ONLY
    public static void main(String[] arg) {
        // Parses a fixed sample lock and prints either the rendered elements or the exception
        // text.
        byte[] lock = {3, 0x1, (byte) 0xE7, 0x11, (byte) 0xB2, 0x2B, 0x33, (byte) 0xC0}; /* just one lock */
        Vector lockVector = new Vector();
        try {
            DacsUnpackLock.parseLock(lock, lockVector);
            System.out.println(DacsUnpackLock.toString(lockVector));
        } catch (Exception e) {
            System.out.println("Exception parsing - " + e.toString());
        }
    }

    /**
     * Writes one line per element, "Service = id" followed by the operator and PEs; an empty
     * vector gives just a newline.
     */
    public static String toString(Vector lock) {
        if (lock.size() == 0) return "\n";

        StringBuffer stringToReturn = new StringBuffer();
        int i = 0;
        while (i < lock.size()) {
            DacsLockElement thisLock = (DacsLockElement) (lock.elementAt(i));

            // new service
            stringToReturn.append("Service = " + thisLock.getService() + " ");

            if (thisLock.getPEList().size() == 0) {
                stringToReturn.append("No PE information");
            } else {
                // Any operator other than AND is printed as OR.
                if (thisLock.getOperator() == DacsLockOperator.LOCK_AND_OPERATOR)
                    stringToReturn.append("AND ");
                else
                    stringToReturn.append("OR ");
                int k = 0;
                while (k < thisLock.getPEList().size()) {
                    long thisPE = ((Long) thisLock.getPEList().elementAt(k)).longValue();
                    stringToReturn.append(thisPE + " ");
                    k++;
                }
            }
            stringToReturn.append("\n");
            i++;
        }
        return stringToReturn.toString();
    }

    /**
     * Worked example: {0x03, 0x00, 0x05, 0x12, 0xC0} has version 3 in nibble 1, service 0x0005 in
     * nibbles 2 to 5, digits 1 and 2 giving PE 12, and EOF in nibble 8, so the result is one AND
     * element for service 5 with PE 12. Digits 1, OR, 2 instead give one OR element with PEs 1 and
     * 2.
     */
    public static void parseLock(byte[] lock, Vector lockVector) throws InvalidObjectException {
        lockVector.removeAllElements();
        boolean sawPeDigit;   // flag whether or not we saw a PE digit

        // Four bytes is the minimum for the version, one 4-nibble service id and a terminator.
        if (lock.length < 4) {
            throw new InvalidObjectException("Invalid DACS Lock, bad length");
        }
        // check the lock version
        if (getNibble(1, lock) != 3) {
            throw new InvalidObjectException("Invalid DACS Lock, wrong version");
        }

        // The lock is accepted if either of its last two nibbles is EOF; only when both differ is
        // it rejected.
        if ((getNibble((lock.length) * 2 - 2, lock) != DacsLockOperator.LOCK_EOF_OPERATOR) &&
                (getNibble((lock.length) * 2 - 1, lock) != DacsLockOperator.LOCK_EOF_OPERATOR)) {
            throw new InvalidObjectException("Invalid DACS Lock, no termination");
        }

        // Nibbles 0 and 1 hold the version byte, so the first service id starts at nibble 2.
        int currentLockNibble = 2;
        while (true) {
            // make sure we don't go pass the end of lock data
            if (!goodLockLength(currentLockNibble + 3, lock.length)) {
                lockVector.removeAllElements();
                throw new InvalidObjectException("Invalid DACS Lock, wrong format");
            }
            DacsLockElement curLock = new DacsLockElement();
            // get service ID (4 hex nibbles)
            curLock.setService(get4nibbles(currentLockNibble, lock));
            // The four id nibbles were checked for bounds above via currentLockNibble + 3.
            currentLockNibble += 4;

            sawPeDigit = false;
            long currentPE = 0;
            int thisNibble;

            while (true) {
                if (!goodLockLength(currentLockNibble, lock.length)) {
                    lockVector.removeAllElements();
                    throw new InvalidObjectException("Invalid DACS Lock, wrong format");
                }
                thisNibble = getNibble(currentLockNibble, lock);

                // Both terminators end the current service; which one it was is checked after the
                // element is stored.
                if ((thisNibble == DacsLockOperator.LOCK_EOF_OPERATOR) ||
                        (thisNibble == DacsLockOperator.LOCK_EOS_OPERATOR))
                    break;

                // Any other nibble except EXTEND is treated as a PE digit and added in base ten,
                // so nibbles 4 then 7 give 47.
                if ((thisNibble != DacsLockOperator.LOCK_AND_OPERATOR) &&
                        (thisNibble != DacsLockOperator.LOCK_OR_OPERATOR)) {
                    if (thisNibble == DacsLockOperator.LOCK_EXTEND_OPERATOR) {
                        lockVector.removeAllElements();
                        throw new InvalidObjectException("Invalid DACS Lock, extend not supported");
                    }
                    // this is a PE asset nibble
                    currentPE *= 10;
                    currentPE += getNibble(currentLockNibble, lock);
                    // The cap is the largest unsigned 4-byte value; checking after each digit
                    // stops the long from growing unbounded.
                    if (currentPE > 0xFFFFFFFFL) {
                        // PEs over 4 bytes long are not allowed
                        lockVector.removeAllElements();
                        throw new InvalidObjectException("Invalid DACS Lock, PE too large");
                    }
                    sawPeDigit = true;
                } else {
                    // check for the and/or
                    if (curLock.getOperator() == thisNibble) {
                        // A repeated operator closes the pending PE into the current element;
                        // consecutive operators with no digits between them add nothing.
                        if (sawPeDigit) {
                            // same operator separates PEs
                            curLock.setPE(currentPE);
                            sawPeDigit = false;
                        }
                        currentPE = 0;
                    } else {
                        // we must have changed operator
                        // save the curLock and start a new lock
                        int oldService = curLock.getService();
                        // Switching to AND flushes the pending PE into the old element, stores it
                        // and opens a new AND element for the same service.
                        if (thisNibble == DacsLockOperator.LOCK_AND_OPERATOR) {
                            if (sawPeDigit) {
                                curLock.setPE(currentPE);
                                sawPeDigit = false;
                            }
                            currentPE = 0;
                            lockVector.addElement(curLock);
                            curLock = new DacsLockElement();
                            curLock.setService(oldService);
                            curLock.setOperator(thisNibble);
                        } else {
                            // Switching to OR keeps an element with no PEs yet and relabels it OR,
                            // then puts the pending PE into the OR element, so the digits before
                            // the first OR belong to the OR list.
                            if (curLock.getPEList().size() != 0) {
                                lockVector.addElement(curLock);
                                curLock = new DacsLockElement();
                                curLock.setService(oldService);
                            }
                            curLock.setOperator(thisNibble);
                            if (sawPeDigit) {
                                curLock.setPE(currentPE);
                                sawPeDigit = false;
                            }
                            currentPE = 0;

                        }
                    }
                }
                currentLockNibble += 1;
            }
            // If we get here then PE == EOF or EOS
            if (sawPeDigit) {
                // The last PE has no operator after it, so it is flushed here.
                curLock.setPE(currentPE); // still have PE info on stack
                sawPeDigit = false;
            }
            // lock is completely done, save the lock
            lockVector.addElement(curLock);
            // If Expression termination, then done, check the next nibble
            if (!goodLockLength(currentLockNibble, lock.length)) {
                // Unreachable in practice because the inner loop only stops on a nibble inside the
                // array, but kept so the next read cannot go past the end.
                lockVector.removeAllElements();
                throw new InvalidObjectException("Invalid DACS Lock, wrong format");
            }
            // EOS moves to the next byte boundary: from an even (high) nibble it skips the unused
            // low half, from an odd nibble it steps one.
            if (getNibble(currentLockNibble, lock) == DacsLockOperator.LOCK_EOS_OPERATOR) {
                // more to unpack
                if ((currentLockNibble & 0x1) == 0)
                    // EOS in the high nibble: skip the rest of the byte
                    currentLockNibble += 2;
                else
                    // EOS in the low nibble: the next byte starts the next service
                    currentLockNibble++;
            } else if (getNibble(currentLockNibble, lock) == DacsLockOperator.LOCK_EOF_OPERATOR) {
                // we are done - return with the lock vector
                break;
            }
        }
    }

    /* Local Methods */
    static boolean goodLockLength(int currentLockNibble, int numlockbytes) {
        //Check and see if the nibble is good.
        if (currentLockNibble >= (2 * numlockbytes))
            return false;
        // Nibble indexes run from 0 to 2 × length − 1, so for a 5-byte lock index 9 is valid and
        // 10 is not.
        return true;
    }

    /**
     * Nibble n lives in byte n / 2, odd indexes taking the low half; the mask after the shift
     * drops the sign bits of bytes 0x80 and above.
     */
    static int getNibble(int currentLockNibble, byte[] lock) {
        if ((currentLockNibble & 0x1) == 1) {
            //get the low nibble
            return (lock[currentLockNibble / 2] & 0x0F);
        } else
            //Get the high nibble.
            return ((lock[currentLockNibble / 2] >> 4) & 0x0F);
    }

    /**
     * Combines four nibbles big-endian into a 16-bit value, e.g. nibbles 0, 0, 1, 2 give 0x0012,
     * which is 18.
     */
    static int get4nibbles(int currentLockNibble, byte[] lock) {
        int value = (getNibble(currentLockNibble++, lock) << 4) | getNibble(currentLockNibble++, lock);
        value = (value << 4) | getNibble(currentLockNibble++, lock);
        return (value << 4) | getNibble(currentLockNibble++, lock);
    }
}
