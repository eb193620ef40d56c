/*
 * End-to-end tests of the web service, run through Fixture's client proxy. They check version
 * against the pom, merging of body and header fields of different types, loading a template from a
 * file URL, and faults for unreadable templates and unknown output types. They also check currency
 * formatting and barcode images. Two tests need a running LibreOffice: one with a DOCX template
 * and one with DOCX output.
 */
package org.belnolia.xsd;

import static org.belnolia.Fixture.ODT;
import static org.belnolia.Fixture.content;
import static org.belnolia.Fixture.load;
import static org.belnolia.Fixture.odt;
import static org.belnolia.Fixture.paragraphs;
import static org.belnolia.Fixture.part;
import static org.belnolia.Fixture.service;
import static org.belnolia.Fixture.startOffice;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import org.belnolia.common.ContentType;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.odftoolkit.odfdom.doc.OdfTextDocument;
import org.odftoolkit.odfdom.dom.OdfDocumentNamespace;
import org.w3c.dom.Element;

public class OfficeServiceTest {

  private static final String DOCX = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
  /**
   * Body paragraph with one customer field whose placeholder text is a question mark.
   */
  private static final String CUSTOMER = "<text:p>Client: <text:user-field-get text:name=\"customer\">?</text:user-field-get></text:p>";

  /**
   * Files created here are removed after each test.
   */
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void versionIsThePomVersion() throws Exception {
    // Takes the first version element of pom.xml in document order, read from the working
    // directory.
    String pomVersion = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File("pom.xml"))
        .getElementsByTagName("version").item(0).getTextContent();
    assertEquals(pomVersion, service().version(new Version()));
  }

  @Test
  public void fusionMergesBodyAndHeaderFields() throws Exception {
    // N37 prints a date as year-month-day with long parts. N38 prints day.month followed by
    // hours:minutes:seconds.
    String dateStyle = "<number:date-style style:name=\"N37\"><number:year number:style=\"long\"/><number:text>-</number:text>"
        + "<number:month number:style=\"long\"/><number:text>-</number:text><number:day number:style=\"long\"/></number:date-style>"
        + "<number:date-style style:name=\"N38\"><number:day/><number:text>.</number:text><number:month/><number:text> </number:text>"
        + "<number:hours/><number:text>:</number:text><number:minutes/><number:text>:</number:text><number:seconds/></number:date-style>";
    // The day field appears twice with different data styles, so one request value is formatted
    // two ways.
    byte[] template = odt(dateStyle, CUSTOMER
        + "<text:p>Date: <text:user-field-get style:data-style-name=\"N37\" text:name=\"day\">2000-01-01</text:user-field-get></text:p>"
        + "<text:p>Short: <text:user-field-get style:data-style-name=\"N38\" text:name=\"day\">?</text:user-field-get></text:p>"
        + "<text:p><text:user-field-get text:name=\"address\">?</text:user-field-get></text:p>"
        + "<text:p>Kept: <text:user-field-get text:name=\"kept\">old</text:user-field-get></text:p>",
        "<text:p>Ref: <text:user-field-get text:name=\"ref\">?</text:user-field-get></text:p>");
    // customer has no type, so it merges as a string; address has type lines and its value holds a
    // newline.
    ContentType result = service().fusion(content(template, ODT), ODT, part("customer", null, "ACME",
        "day", "date", "05/03/2026", "address", "lines", "1 rue A\nParis", "ref", "string", "R-42"), false);

    assertEquals(ODT, result.getMimeType());
    OdfTextDocument merged = load(result.getBinary());
    // 05/03/2026 is read day first as 5 March 2026, so N37 prints 2026-03-05 and N38 prints 5.03
    // 0:00:00 with a midnight time. The address value becomes two paragraphs, and kept, absent
    // from the request, keeps old.
    assertEquals(Arrays.asList("Client: ACME", "Date: 2026-03-05", "Short: 5.03 0:00:00", "1 rue A", "Paris", "Kept: old"),
        paragraphs(merged.getContentDom()));
    // The header field lives in styles.xml, so it is read from the styles dom.
    assertEquals(Arrays.asList("Ref: R-42"), paragraphs(merged.getStylesDom()));
  }

  @Test
  public void fusionLoadsTheTemplateFromAUrl() throws Exception {
    File file = folder.newFile("template.odt");
    Files.write(file.toPath(), odt("", CUSTOMER, ""));
    ContentType template = content(null, ODT);
    // Only a file URL is set, so the service must fetch the bytes itself.
    template.setUrl(file.toURI().toString());
    ContentType result = service().fusion(template, ODT, part("customer", null, "ACME"), false);
    assertEquals(Arrays.asList("Client: ACME"), paragraphs(load(result.getBinary()).getContentDom()));
  }

  @Test
  public void templateThatGivesNoDocumentEndsInFault() throws Exception {
    ContentType unreadableUrl = content(null, ODT);
    unreadableUrl.setUrl(new File(folder.getRoot(), "missing.odt").toURI().toString());
    // Bytes that are not an ODT package, and a URL to a file that does not exist, must both end in
    // a fault with a non-empty message.
    for (ContentType template : new ContentType[] {content("not an odt".getBytes(), ODT), unreadableUrl}) {
      FusionException_Exception fault = assertThrows(FusionException_Exception.class,
          () -> service().fusion(template, ODT, part(), false));
      assertTrue(fault.getMessage().length() > 0);
    }
  }

  @Test
  public void currencyFieldTakesThePositiveStyle() throws Exception {
    // Two decimals with grouping, then a space and the euro sign.
    String number = "<number:number number:decimal-places=\"2\" number:grouping=\"true\"/>"
        + "<number:text> </number:text><number:currency-symbol>\u20ac</number:currency-symbol>";
    String styles = "<number:currency-style style:name=\"N108P0\">" + number + "</number:currency-style>"
        + "<number:currency-style style:name=\"N108\"><number:text>-</number:text>" + number
        + "<style:map style:condition=\"value()&gt;=0\" style:apply-style-name=\"N108P0\"/></number:currency-style>";
    byte[] template = odt(styles, "<text:p><text:user-field-get style:data-style-name=\"N108\" text:name=\"total\">0</text:user-field-get></text:p>", "");
    Locale locale = Locale.getDefault();
    // The service runs in this JVM, so forcing the US locale makes grouping a comma and the
    // decimal point a dot. The locale is JVM-wide, so it is restored in finally.
    Locale.setDefault(Locale.US);
    try {
      ContentType result = service().fusion(content(template, ODT), ODT, part("total", "currency", "1234.5"), false);
      // 1234.5 with two decimals and grouping gives 1,234.50 followed by the euro sign, with no
      // minus.
      assertEquals(Arrays.asList("1,234.50 \u20ac"), paragraphs(load(result.getBinary()).getContentDom()));
    } finally {
      Locale.setDefault(locale);
    }
  }

  @Test
  public void barcodeFrameReceivesTheImageOfTheValue() throws Exception {
    // A frame counts as a barcode only when it has both an svg:desc, here the zxing format
    // QR_CODE, and a draw:image; its draw:name is the field name.
    byte[] template = odt("", "<text:p><draw:frame draw:name=\"code\" svg:width=\"4cm\" svg:height=\"4cm\">"
        + "<draw:image xlink:href=\"Pictures/placeholder.png\"/><svg:title>?</svg:title><svg:desc>QR_CODE</svg:desc></draw:frame></text:p>", "");
    OdfTextDocument merged = load(service().fusion(content(template, ODT), ODT, part("code", null, "ORDER-42"), false).getBinary());

    Element image = (Element) merged.getContentDom().getElementsByTagNameNS(OdfDocumentNamespace.DRAW.getUri(), "image").item(0);
    // The href is read back from the merged image element, wherever the service stored the
    // picture.
    byte[] png = merged.getPackage().getBytes(image.getAttributeNS(OdfDocumentNamespace.XLINK.getUri(), "href"));
    BufferedImage picture = ImageIO.read(new ByteArrayInputStream(png));
    // Decoding the stored PNG with zxing must return the merged value.
    assertEquals("ORDER-42", new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new BufferedImageLuminanceSource(picture)))).getText());
    // The frame's svg:title is expected to carry the value as well.
    assertEquals("ORDER-42", merged.getContentDom().getElementsByTagNameNS(OdfDocumentNamespace.SVG.getUri(), "title").item(0).getTextContent());
  }

  @Test
  public void docxTemplateMergesItsUserFields() throws Exception {
    // This test needs a reachable LibreOffice, started here if none is listening.
    startOffice();
    byte[] docx = OfficeServiceTest.class.getResourceAsStream("/template.docx").readAllBytes();
    ContentType result = service().fusion(content(docx, DOCX), ODT, part("customer", null, "ACME"), false);
    // The check uses contains rather than equals, since the template may hold other paragraphs.
    assertTrue(paragraphs(load(result.getBinary()).getContentDom()).contains("Client: ACME"));
  }

  @Test
  public void fusionReturnsDocx() throws Exception {
    startOffice();
    ContentType result = service().fusion(content(odt("", CUSTOMER, ""), ODT), DOCX, part("customer", null, "ACME"), false);
    assertEquals(DOCX, result.getMimeType());
    String document = "";
    try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(result.getBinary()))) {
      // Scans every entry for word/document.xml, the main part of a DOCX package. If it is absent
      // the text stays empty and the assertion fails.
      for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
        if (entry.getName().equals("word/document.xml")) document = new String(zip.readAllBytes(), StandardCharsets.UTF_8);
      }
    }
    assertTrue(document.contains("ACME"));
  }

  @Test
  public void unknownMimeTypeEndsInFault() throws Exception {
    byte[] template = odt("", CUSTOMER, "");
    // convert rejects image/x-unknown before it calls officeContext.init, so this test starts no
    // office.
    assertThrows(FusionException_Exception.class, () -> service().fusion(content(template, ODT), "image/x-unknown", part(), false));
  }
}
