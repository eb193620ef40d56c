/*
 * Translates ODF number styles into java.util.Formatter patterns that all refer to argument 1. A
 * date style's children become "%1$t" conversions in document order, with literal text copied
 * between them. A currency style's children become one "%f" number conversion plus escaped literal
 * symbol and text. FrozenUserFieldGet stores these patterns and later passes them to String.format
 * with a Date or Double.
 */
package org.belnolia.merge;

import org.odftoolkit.odfdom.dom.element.number.NumberAmPmElement;
import org.odftoolkit.odfdom.dom.element.number.NumberCurrencySymbolElement;
import org.odftoolkit.odfdom.dom.element.number.NumberDayElement;
import org.odftoolkit.odfdom.dom.element.number.NumberDayOfWeekElement;
import org.odftoolkit.odfdom.dom.element.number.NumberHoursElement;
import org.odftoolkit.odfdom.dom.element.number.NumberMinutesElement;
import org.odftoolkit.odfdom.dom.element.number.NumberMonthElement;
import org.odftoolkit.odfdom.dom.element.number.NumberNumberElement;
import org.odftoolkit.odfdom.dom.element.number.NumberSecondsElement;
import org.odftoolkit.odfdom.dom.element.number.NumberTextElement;
import org.odftoolkit.odfdom.dom.element.number.NumberYearElement;
import org.odftoolkit.odfdom.dom.element.style.StyleMapElement;
import org.odftoolkit.odfdom.incubator.doc.number.OdfNumberCurrencyStyle;
import org.odftoolkit.odfdom.incubator.doc.number.OdfNumberDateStyle;
import org.odftoolkit.odfdom.incubator.doc.office.OdfOfficeAutomaticStyles;
import org.odftoolkit.odfdom.pkg.OdfElement;
import org.w3c.dom.Node;

public class FormatHelper {


    /**
     * Non-element children such as whitespace text nodes are skipped. For example, day(long), text
     * "/", month(long, numeric), text "/", year(long) yields "%1$td/%1$tm/%1$tY".
     */
    public static String getFormatOut(OdfNumberDateStyle numberDateStyle) {
        String result="";
        // Found before the loop because the hours element may come before the AM/PM marker, and
        // the hour conversion depends only on whether the style has one at all.
        NumberAmPmElement ampmEle = OdfElement.findFirstChildNode(NumberAmPmElement.class,numberDateStyle);
        for (Node child = numberDateStyle.getFirstChild(); child!=null; child=child.getNextSibling()) {
            if (child instanceof OdfElement) {
                if (child instanceof NumberDayElement) {
                    NumberDayElement ele = (NumberDayElement)child;
                    String numberstyle = ele.getNumberStyleAttribute();
                    // "long" gives the two-digit padded day (%td). Anything else, including a
                    // missing attribute, gives the unpadded day (%te).
                    if (numberstyle != null && numberstyle.equals("long"))
                      result += "%1$td";
                    else // short
                      result += "%1$te";
                } else if (child instanceof NumberMonthElement) {
                    NumberMonthElement ele = (NumberMonthElement) child;
                    String numberstyle = ele.getNumberStyleAttribute();
                    // Textual months map to the full (%tB) or abbreviated (%tb) locale month name.
                    // Numeric months always use the two-digit %tm, since Formatter has no unpadded
                    // month conversion.
                    if (ele.getNumberTextualAttribute()) { // textual
                        if (numberstyle != null && numberstyle.equals("long"))
                          result += "%1$tB";
                        else // short
                          result += "%1$tb";
                    } else { // number
                        if (numberstyle != null && numberstyle.equals("long"))
                          result += "%1$tm";
                        else // short
                          result += "%1$tm";
                    }
                } else if (child instanceof  NumberYearElement) {
                    NumberYearElement ele = (NumberYearElement)child;
                    String numberstyle = ele.getNumberStyleAttribute();
                    // Uses the four-digit year (%tY) for "long" and the last two digits (%ty)
                    // otherwise.
                    if (numberstyle != null && numberstyle.equals("long"))
                      result += "%1$tY";
                    else // short
                      result += "%1$ty";
                } else if (child instanceof NumberTextElement) {
                    // Literal separator text is copied as is; an empty text element contributes a
                    // single space.
                    String content = child.getTextContent();
                    if (content !=null && !content.equals(""))
                      result+=content;
                    else
                      result+=" ";
                } else if (child instanceof NumberHoursElement) {
                    NumberHoursElement ele = (NumberHoursElement)child;
                    String numberstyle = ele.getNumberStyleAttribute();
                    // With an AM/PM marker the hour is 12-hour, padded (%tI) or not (%tl).
                    // Otherwise it is 24-hour, padded (%tH) or not (%tk).
                    if (ampmEle!=null) {
                        if (numberstyle != null && numberstyle.equals("long"))
                          result += "%1$tI";
                        else // short
                          result += "%1$tl";
                    } else {
                        if (numberstyle != null && numberstyle.equals("long"))
                          result += "%1$tH";
                        else // short
                          result += "%1$tk";
                    }
                } else if (child instanceof NumberMinutesElement) {
                    NumberMinutesElement ele = (NumberMinutesElement)child;
                    String numberstyle = ele.getNumberStyleAttribute();
                    // Minutes and seconds are always two digits (%tM, %tS), whatever the style
                    // attribute says.
                    if (numberstyle != null && numberstyle.equals("long"))
                      result += "%1$tM";
                    else // short
                      result += "%1$tM";
                } else if (child instanceof NumberSecondsElement) {
                    NumberSecondsElement ele = (NumberSecondsElement)child;
                    String numberstyle = ele.getNumberStyleAttribute();
                    if (numberstyle != null && numberstyle.equals("long"))
                      result += "%1$tS";
                    else // short
                      result += "%1$tS";
                } else if (child instanceof NumberDayOfWeekElement) {
                    NumberDayOfWeekElement ele = (NumberDayOfWeekElement)child;
                    String numberstyle = ele.getNumberStyleAttribute();
                    // Uses the full (%tA) or abbreviated (%ta) locale weekday name.
                    if (numberstyle != null && numberstyle.equals("long"))
                      result += "%1$tA";
                    else // short
                      result += "%1$ta";
                } else if (child instanceof NumberAmPmElement) {
                    // %tp produces the lowercase locale-specific am/pm marker.
                    result += "%1$tp";
                }
            }
        }
        return result;
    }

    /**
     * For example, a number element with grouping and 2 decimal places followed by a currency
     * symbol element gives "%,.2f" plus the symbol. So 1234.5 prints as "1,234.50" followed by the
     * symbol in an English default locale.
     */
    public static String getFormatOut(OdfNumberCurrencyStyle numberCurrencyStyle) {
        String result="";
        for (Node child = numberCurrencyStyle.getFirstChild(); child!=null; child=child.getNextSibling()) {
            if (child instanceof NumberNumberElement) {
                NumberNumberElement ele = (NumberNumberElement)child;
                Integer decimals = ele.getNumberDecimalPlacesAttribute();
                // A missing decimal-places attribute means zero decimals (".0f"). Grouping is
                // added only when the attribute is explicitly true, so a null attribute counts as
                // false.
                result += "%" + (Boolean.TRUE.equals(ele.getNumberGroupingAttribute()) ? "," : "")
                        + "." + (decimals != null ? decimals : 0) + "f";
            } else if (child instanceof NumberCurrencySymbolElement || child instanceof NumberTextElement) {
                // Percent signs are doubled so String.format prints them literally instead of
                // reading them as a conversion.
                result += child.getTextContent().replace("%", "%%");
            } else if (child instanceof StyleMapElement) {
                StyleMapElement map = (StyleMapElement)child;
                // Assumes the style sits directly under the automatic styles element; any other
                // parent makes this cast throw ClassCastException.
                OdfOfficeAutomaticStyles styles = (OdfOfficeAutomaticStyles)numberCurrencyStyle.getParentNode();
                OdfNumberCurrencyStyle positive = styles.getCurrencyStyle(map.getStyleApplyStyleNameAttribute());
                // No value is known when the pattern is built. So whenever such a map names an
                // existing style, that style's pattern replaces everything built so far, and its
                // own maps are followed recursively.
                if ("value()>=0".equals(map.getStyleConditionAttribute()) && positive != null)
                  return getFormatOut(positive); // une valeur de 0 ou plus prend le style nomme
            }
        }
        return result;
    }

}
