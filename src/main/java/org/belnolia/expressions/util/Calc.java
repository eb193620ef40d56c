/*
 * Performs arithmetic and comparison on values held as strings. Each operation parses both
 * operands as doubles, computes, and strips a trailing ".0" so whole numbers read like integers.
 * If either operand does not parse, it falls back to building a symbolic string instead.
 */
package org.belnolia.expressions.util;

public class Calc {

    public static final String QUOTE    = "\"";

    /**
     * A null running sum starts at zero, so add(null,"3",true) gives "3". If parsing fails, the
     * right operand is appended directly with no operator, so add("x","3",true) gives "x3".
     */
    public static String add(String sSum, String sRight, boolean toAdd) {
        Double sum   = 0.0;
        if (sSum==null) sSum="0.0";
        try {
            Double dSum  = Double.valueOf(sSum);
            Double dRight= Double.valueOf(sRight);
            sum = toAdd?dSum+dRight:dSum-dRight;
            sSum = sum.toString();
            // Removes a dot followed only by zeros and spaces at the end, so "5.0" becomes "5"
            // while "2.5" stays.
            sSum = sSum.replaceFirst("[.]0* *$", "");
            System.out.println("Ssum = " + sSum );
        } catch (NumberFormatException ex) {
            sSum += sRight;
        }
        return sSum;
    }

    public static String mult(String sCoef, String sRight, boolean toMultiply) {
        if (sCoef==null) sCoef="1.0";
        try {
            Double dCoef  = Double.valueOf(sCoef);
            Double dRight= Double.valueOf(sRight);
            dCoef = toMultiply?dCoef*dRight:dCoef/dRight;
            sCoef     = dCoef.toString();
            sCoef = sCoef.replaceFirst("[.]0* *$", "");
        } catch (NumberFormatException ex){
            sCoef += (toMultiply?"*":"/")+sRight;
        }
        return sCoef;
    }

    public static String power(String sCoef, String sRight) {
        if (sCoef==null) sCoef="1.0";
        try {
            Double dCoef  = Double.valueOf(sCoef);
            Double dRight= Double.valueOf(sRight);
            dCoef = Math.pow(dCoef, dRight);
            sCoef     = dCoef.toString();
            sCoef = sCoef.replaceFirst("[.]0* *$", "");
        } catch (NumberFormatException ex) {
            sCoef += ("^")+sRight;
        }
        return sCoef;
    }

    /**
     * Returns a signed difference: numeric when both operands parse, otherwise the lexicographic
     * compareTo result as a double, so only the sign carries meaning.
     */
    public static Double compare(String sLeft, String sRight) {
        try {
            Double left  = Double.valueOf(sLeft);
            Double right = Double.valueOf(sRight);
            return left - right;
        } catch (NumberFormatException ex) {
            return 1.0*sLeft.compareTo(sRight);
        }
    }

}
