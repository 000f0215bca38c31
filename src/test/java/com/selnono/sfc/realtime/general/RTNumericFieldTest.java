/*
 * Checks that integer conversion of a signed value with a fraction drops the fraction: +12.75
 * gives 12 as int and as long.
 */
package com.selnono.sfc.realtime.general;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class RTNumericFieldTest
{
  @Test
  void aValueWithAFractionIsTruncatedToAnInteger()
  {
    RTNumericField field = new RTNumericField(new FidDefinition(10, 10, 2, 100, "YIELD", "YIELD", 0, null));
    field.set("+12.75");
    assertEquals(12, field.toInteger());
    assertEquals(12L, field.toLong());
  }
}
