/*
 * Does the same string arithmetic as Calc, except that a null operand takes the same fallback as
 * an unparseable one, because Double.valueOf throws NullPointerException on null. It adds "and"
 * and "or" operations that return "1" or "0" strings. It also reads a named user field from an
 * office document, substituting an empty string when the field is absent.
 */
package org.belnolia.expressions.util;

import org.belnolia.merge.OfficeDocument;

public class Value {

    public static final String QUOTE    = "\"";

    public static String add(String sSum, String sRight, boolean toAdd) {
        Double sum   = 0.0;
        if (sSum==null) sSum="0.0";
        try {
            Double dSum  = Double.valueOf(sSum);
            Double dRight= Double.valueOf(sRight);
            sum = toAdd?dSum+dRight:dSum-dRight;
            sSum = sum.toString();
            sSum = sSum.replaceFirst("[.]0* *$", "");
            System.out.println("Ssum = " + sSum );
        } catch (NumberFormatException ex) {
            sSum += sRight;
        } catch (NullPointerException ex) {
            sSum += sRight;
        }
        return sSum;
    }

    /**
     * A null coefficient starts at one. On failure the operator and right operand are appended, so
     * mult("a","2",true) gives "a*2". Dividing by zero yields "Infinity", which the trailing-zero
     * strip leaves unchanged.
     */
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
        } catch (NullPointerException ex){
            sCoef += (toMultiply?"*":"/")+sRight;
        }
        return sCoef;
    }

    /**
     * Works like mult but uses Math.pow, so power("2","3") gives 8.0, returned as "8". The
     * fallback writes "coef^right".
     */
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
        } catch (NullPointerException ex) {
            sCoef += ("^")+sRight;
        }
        return sCoef;
    }

    public static Double compare(String sLeft, String sRight) {
        try {
            Double dLeft  = Double.valueOf(sLeft);
            Double dRight = Double.valueOf(sRight);
            return dLeft - dRight;
        } catch (NumberFormatException ex) {
            return 1.0*sLeft.compareTo(sRight);
        } catch (NullPointerException ex) {
            return 1.0*sLeft.compareTo(sRight);
        }
    }

    /**
     * Returns true ("1") only when both operands parse and their product is non-zero, so
     * and("2","0.5") gives "1". Any unparseable or null operand gives "0".
     */
    public static String and(String sLeft, String sRight) {
        try {
            Double dLeft  = Double.valueOf(sLeft);
            Double dRight = Double.valueOf(sRight);
            System.out.println("and(): "+sLeft+","+sRight+"=>"+dLeft+","+dRight);
            return (dLeft*dRight==0.0)?"0":"1";
        } catch (NumberFormatException ex) {
            System.out.println("and() NumberFormatException: "+sLeft+","+sRight);
            return "0";
        } catch (NullPointerException ex) {
            System.out.println("and() NullPointerException: "+sLeft+","+sRight);
            return "0";
        }

    }

    /**
     * Judges truth by the sum, so or("0","3") gives "1", while operands that cancel, such as "1"
     * and "-1", give "0". Unparseable or null input gives "0".
     */
    public static String or(String sLeft, String sRight) {
        try {
            Double dLeft  = Double.valueOf(sLeft);
            Double dRight = Double.valueOf(sRight);
            return (dLeft+dRight==0.0)?"0":"1";
        } catch (NumberFormatException ex) {
            return "0";
        } catch (NullPointerException ex) {
            return "0";
        }
    }

    /**
     * Never returns null: a missing user field reads as "", and every lookup is logged through the
     * document.
     */
    public static String getValue(OfficeDocument doc, String userFieldName) {
        String value = doc.getTextUserFieldValue(userFieldName);
        if (value==null)
          value="";
        doc.log("Expression - Value - Variable "+userFieldName+"= '"+value+"'");
        return value;
    }

}
