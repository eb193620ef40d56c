/*
 * Checks the Value helpers. Arithmetic works on numbers written as text and falls back to joining
 * the operands when either is not numeric. The tests also cover comparison, logic that answers 0
 * or 1, and reading the user field values of a template.
 */
package org.belnolia.expressions.util;

import static org.belnolia.Fixture.ODT;
import static org.belnolia.Fixture.content;
import static org.belnolia.Fixture.odt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.belnolia.merge.OfficeDocument;
import org.junit.Test;

public class ValueTest {

  @Test
  public void arithmeticFallsBackOnTextWhenNotNumeric() {
    assertEquals("5", Value.add("2", "3", true));
    // The boolean picks addition or subtraction: 2 - 3 gives -1.
    assertEquals("-1", Value.add("2", "3", false));
    // A null operand drops out, leaving 3.
    assertEquals("3", Value.add(null, "3", true));
    assertEquals("ab", Value.add("a", "b", true));
    // With false, mult divides: 1 / 2 gives 0.5.
    assertEquals("0.5", Value.mult("1", "2", false));
    assertEquals("a*3", Value.mult("a", "3", true));
    assertEquals("8", Value.power("2", "3"));
    assertEquals("a^3", Value.power("a", "3"));
  }

  @Test
  public void comparisonAndLogic() {
    assertEquals(-1.0, Value.compare("2", "3"), 0.0);
    assertTrue(Value.compare("b", "a") > 0);
    assertEquals("1", Value.and("1", "2"));
    assertEquals("0", Value.and("1", "0"));
    // A non-numeric operand makes and give 0.
    assertEquals("0", Value.and("yes", "1"));
    assertEquals("1", Value.or("0", "2"));
    assertEquals("0", Value.or("0", "0"));
    // A null first operand makes or give 0 even though the second is 1.
    assertEquals("0", Value.or(null, "1"));
  }

  @Test
  public void getValueReadsAUserFieldOfTheTemplate() throws Exception {
    byte[] template = odt("", "<text:user-field-decls>"
        + "<text:user-field-decl office:value-type=\"float\" office:value=\"12.5\" text:name=\"rate\"/>"
        + "<text:user-field-decl office:value-type=\"string\" office:string-value=\"ACME\" text:name=\"customer\"/>"
        + "</text:user-field-decls>", "");
    // A null office context is passed, as the template is already ODT.
    OfficeDocument document = new OfficeDocument(content(template, ODT), null);
    assertEquals("12.5", Value.getValue(document, "rate"));
    assertEquals("ACME", Value.getValue(document, "customer"));
    // An undeclared name gives the empty string, not null.
    assertEquals("", Value.getValue(document, "missing"));
  }
}
