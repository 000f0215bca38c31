/*
 * Enumerates only those fields of the underlying record that the view has. It keeps one element of
 * lookahead in _next, so hasMoreElements is a null check. findNext refills _next at construction
 * and after each nextElement.
 */
package com.selnono.sfc.realtime;

import com.selnono.sfc.realtime.general.RTField;

import java.util.Enumeration;
import java.util.NoSuchElementException;

class RecordViewEnumeration implements Enumeration {
   Enumeration _enum;
   RecordViewImpl _record;
   Object _next;

   RecordViewEnumeration(RecordViewImpl record) {
      _enum = record.recordImpl().elements();
      _record = record;
      findNext();
   }

   public boolean hasMoreElements() {
      return (_next != null);
   }

   public Object nextElement() throws NoSuchElementException {
      Object curr = null;

      if (_next == null) {
         throw new NoSuchElementException();
      }
      else {
         curr = _next;
      }
      findNext();
      return curr;
   }

   protected void findNext() {
      RTField field = null;
      _next = null;

      // Stops at the first field the view has. If the record runs out first, _next stays null and
      // the enumeration is exhausted.
      while (_enum.hasMoreElements() && _next == null) {
         field = (RTField) _enum.nextElement();
         if (_record.hasField(field.fid()) == true) {
            _next = field;
         }
      }
   }
}
