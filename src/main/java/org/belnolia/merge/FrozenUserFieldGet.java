/*
 * Freezes a user-field placeholder of an ODF document so a merge value can later be written into
 * it. The text constructors swap the field element for a plain span and record the field's type
 * and output pattern from its data style. The frame constructor instead targets a drawing frame
 * that will hold a barcode image. setValue then formats dates and currencies into the span,
 * expands multi-line values into a named section with one copy of the enclosing paragraph per
 * line, or loads a PNG barcode into the frame. OdfType records whether "span", "section" or
 * "image" is active and steers getElement and setValue.
 */
package org.belnolia.merge;

import java.io.IOException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.belnolia.barcode.Barcode;
import org.odftoolkit.odfdom.dom.OdfContentDom;
import org.odftoolkit.odfdom.dom.OdfDocumentNamespace;
import org.odftoolkit.odfdom.dom.OdfStylesDom;
import org.odftoolkit.odfdom.dom.element.text.TextPElement;
import org.odftoolkit.odfdom.dom.element.text.TextSectionElement;
import org.odftoolkit.odfdom.dom.element.text.TextUserFieldGetElement;
import org.odftoolkit.odfdom.incubator.doc.draw.OdfDrawFrame;
import org.odftoolkit.odfdom.incubator.doc.draw.OdfDrawImage;
import org.odftoolkit.odfdom.incubator.doc.office.OdfOfficeAutomaticStyles;
import org.odftoolkit.odfdom.incubator.doc.text.OdfTextSpan;
import org.odftoolkit.odfdom.pkg.OdfElement;
import org.odftoolkit.odfdom.pkg.OdfFileDom;
import org.w3c.dom.NodeList;

public class FrozenUserFieldGet {
    public static final String  NUMBER       = "number";
    public static final String  DATE         = "date";
    public static final String  STRING       = "string";
    public static final String  LINES        = "lines";
    public static final String  CURRENCY     = "currency";

    private OdfFileDom fileDom;
    private DocumentHelper helper;
    private String name;
    private String value     = "";
    /**
     * Changes from "span" to "section" only in switchToSection; the frame constructor sets
     * "image".
     */
    private String OdfType   = "span";
    private String barcodeType = "barcode-71";
    private OdfTextSpan span;
    private TextSectionElement section= null;
    private TextPElement paragraphModel = null;
    private OdfDrawFrame frame = null;
    /**
     * Pattern passed to String.format; it stays "%s" unless the data style is a date or currency
     * style.
     */
    private String formatOut = "%s";
    private String type      = STRING;
    private OdfOfficeAutomaticStyles autoStyles = null;

    /**
     * Automatic styles are read from the same DOM the field lives in, so findType resolves the
     * field's data style there.
     */
    public FrozenUserFieldGet(OdfContentDom contentDom, String name, TextUserFieldGetElement userFieldGet, DocumentHelper helper) {
        this.fileDom = contentDom;
        this.name=name;
        this.helper=helper;
        try {
            this.autoStyles=contentDom.getAutomaticStyles();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        init(userFieldGet);
    }

    public FrozenUserFieldGet(OdfStylesDom stylesDom, String name, TextUserFieldGetElement userFieldGet, DocumentHelper helper) {
        this.fileDom = stylesDom;
        this.name=name;
        this.helper=helper;
        try {
            this.autoStyles=stylesDom.getAutomaticStyles();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        init(userFieldGet);
    }

    /**
     * No init runs here, so span stays null and value stays empty; only the frame and barcode type
     * are kept for setValue.
     */
    public FrozenUserFieldGet(OdfFileDom fileDom, String name, OdfDrawFrame frame, String barcodeType, DocumentHelper helper) {
        this.fileDom = fileDom;
        this.helper=helper;
        this.frame=frame;
        this.OdfType="image";
        this.name=name;
        this.barcodeType=barcodeType;
    }

    private void init(TextUserFieldGetElement userFieldGet) {
        // The element's text:name attribute overrides the name passed to the constructor.
        name = userFieldGet.getTextNameAttribute();
        value = userFieldGet.getTextContent();
        findType(userFieldGet);
        // Replaces the field element in its parent with a span holding the same text; from here on
        // only the span is in the tree.
        span = elementToSpan(fileDom,userFieldGet,userFieldGet.getTextContent());
    }

    private void findType(TextUserFieldGetElement userFieldGet) {
        String styleName = userFieldGet.getStyleDataStyleNameAttribute();

        // Style kinds are tested in this order and the first match wins. A style of none of these
        // kinds leaves type STRING with "%s".
        if (autoStyles.getNumberStyle(styleName)!=null) {
            type=NUMBER;
        } else
        if (autoStyles.getTextStyle(styleName)!=null) {
            type=STRING;
        } else
        if (autoStyles.getDateStyle(styleName)!=null) {
            type=DATE;
            this.formatOut = FormatHelper.getFormatOut(autoStyles.getDateStyle(styleName));
        } else
        if (autoStyles.getPercentageStyle(styleName)!=null) {
            type=NUMBER;
        } else
        if (autoStyles.getCurrencyStyle(styleName)!=null) {
            type=CURRENCY;
            this.formatOut = FormatHelper.getFormatOut(autoStyles.getCurrencyStyle(styleName));
        }
    }

    public OdfElement getElement() {
        if (OdfType.equals("section")) return section;
        return span;
    }

    /**
     * Formatting follows the type detected from the data style; the type argument is not read. If
     * parsing or formatting throws, the message is printed and the raw value is written unchanged.
     */
    private void setSpanValue(String value, String type) {

        try {
            if (this.type.equals(DATE)) {
                // A value exactly 10 characters long is read as dd/MM/yyyy with a four-digit year;
                // any other length is read as dd/MM/yy.
                String inputFormat="dd/MM/yy";
                if (value.length()==10)
                   inputFormat="dd/MM/yyyy";
                SimpleDateFormat sdf = new SimpleDateFormat(inputFormat);
                ParsePosition pos = new ParsePosition(0);
                Date date = sdf.parse(value, pos);
                value = String.format(this.formatOut, date);
            } else if (this.type.equals(CURRENCY)) {
                // Accepts a decimal comma, so "1234,5" parses as 1234.5 before the currency
                // pattern formats it.
                Double floatValue = Double.valueOf(value.replace(",","."));
                value = String.format(this.formatOut, floatValue);
            }
        } catch (Exception ex) {
            System.out.println("Incorrect format for a "+this.type+" : "+value);
        }
        span.setTextContent(value);
        this.value=value;
    }

    private void setSectionValue(String value, String type) {
        while (section.hasChildNodes()) {
            section.removeChild(section.getFirstChild());
        }
        String[] lines=value.split("\n");
        for (int i=0;i<lines.length;i++) {
            // The span lives inside the detached paragraph model, so setting its text and then
            // deep-cloning the model yields one paragraph per line. Splitting "" still gives one
            // element, hence one empty paragraph.
            span.setTextContent(lines[i]);
            TextPElement aParagraph=(TextPElement)paragraphModel.cloneNode(true);
            section.appendChild(aParagraph);
        }
        this.type   = LINES;
        this.value=value;
    }

    public void setValue(String value, String type) {
        // Once a section exists, every later value goes there, even a single line. Otherwise a
        // LINES request first tries to build a section and falls back to the span when no
        // enclosing paragraph is found.
        if (OdfType.equals("section")) {
            setSectionValue(value, type);
        } else if (type.equalsIgnoreCase(LINES) ) {
            if (switchToSection())
              setSectionValue(value, type);
            else setSpanValue(value, type);
        } else if (OdfType.equals("image")) {
            Barcode barcode = null;
            // Without a barcode type the frame is left untouched.
            if (barcodeType==null) return;
            try {
                barcode = new Barcode(value,barcodeType);
                if (barcode!=null) {
                    NodeList imgNodes = frame.getElementsByTagNameNS(OdfDocumentNamespace.DRAW.getUri(), "image");
                    if (imgNodes != null && imgNodes.getLength() > 0) {
                        OdfDrawImage image = (OdfDrawImage) imgNodes.item(0);
                        // The first draw:image in the frame receives the barcode as a PNG, and the
                        // first svg:title, if present, is set to the encoded value.
                        helper.loadImage(image, barcode.getImage(), "image/png", null);

                        NodeList titles = frame.getElementsByTagNameNS(OdfDocumentNamespace.SVG.getUri(), "title");
                        if (titles != null && titles.getLength() > 0) {
                            titles.item(0).setTextContent(value);
                        }
                    }
                }
            }  catch (IOException ex) {
                ex.printStackTrace();
            }
        } else if (OdfType.equals("span")) {
            setSpanValue(value, type);
        }
    }

    public String getValue() {
        return this.value;
    }


    /**
     * The new span takes the element's place among its siblings, so the element must have a
     * parent.
     */
    public static OdfTextSpan elementToSpan(OdfFileDom odfContent, OdfElement element, String text) {
        OdfTextSpan newSpan = new OdfTextSpan(odfContent);
        newSpan.setTextContent(text);
        element.getParentNode().replaceChild(newSpan, element);

        return newSpan;
    }

    private boolean switchToSection(){
        boolean result=false;
        XPath xPath = null;
        try {
            xPath = fileDom.getXPath();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        String query = "ancestor::text:p[1]";
        TextPElement paragraph = null;
        try {
            paragraph = (TextPElement)xPath.evaluate(query, span, XPathConstants.NODE);
            if (paragraph!=null) {
                section = new TextSectionElement(fileDom);
                section.setTextNameAttribute(name);
                // The new section takes the paragraph's position. The paragraph is detached but
                // kept as the model, and it still contains the span that setSectionValue writes
                // into.
                paragraph.getParentNode().insertBefore(section,paragraph);
                paragraphModel=(TextPElement)paragraph.getParentNode().removeChild(paragraph);
                OdfType="section";
                result=true;
            }
        } catch (XPathExpressionException ex) {
            ex.printStackTrace();
        } catch (Exception ex) {
             ex.printStackTrace();
        }
        // Returns false when no enclosing text:p is found or the lookup throws, leaving the object
        // in span mode.
        return result;
    }

}
