/*
 * Shared test support. It publishes the service once per JVM on a free loopback port and hands out
 * a client proxy. It can start a headless LibreOffice for the conversion tests. It also builds
 * minimal ODT packages from XML fragments, so tests need no template files, and offers helpers
 * that build requests and read paragraphs back from a merged result.
 */
package org.belnolia;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.namespace.QName;
import javax.xml.ws.Endpoint;
import javax.xml.ws.Service;

import org.belnolia.common.ContentType;
import org.belnolia.converter.OfficeContext;
import org.belnolia.xsd.OfficeService;
import org.belnolia.xsd.OfficeServiceImpl;
import org.belnolia.xsd.PartType;
import org.odftoolkit.odfdom.doc.OdfDocument;
import org.odftoolkit.odfdom.doc.OdfTextDocument;
import org.odftoolkit.odfdom.dom.OdfDocumentNamespace;
import org.odftoolkit.odfdom.pkg.OdfFileDom;
import org.w3c.dom.NodeList;

/** Test fixture: the published service, LibreOffice on loopback, and ODT templates written from XML. */
public class Fixture {

  public static final String ODT = OfficeServiceImpl.ODT;
  /**
   * Namespace declarations added to each root element, so the fragments tests pass in can use the
   * office, style, text, number, draw, svg and xlink prefixes; office:version is set to 1.2.
   */
  private static final String NS = " xmlns:office=\"urn:oasis:names:tc:opendocument:xmlns:office:1.0\""
      + " xmlns:style=\"urn:oasis:names:tc:opendocument:xmlns:style:1.0\""
      + " xmlns:text=\"urn:oasis:names:tc:opendocument:xmlns:text:1.0\""
      + " xmlns:number=\"urn:oasis:names:tc:opendocument:xmlns:datastyle:1.0\""
      + " xmlns:draw=\"urn:oasis:names:tc:opendocument:xmlns:drawing:1.0\""
      + " xmlns:svg=\"urn:oasis:names:tc:opendocument:xmlns:svg-compatible:1.0\""
      + " xmlns:xlink=\"http://www.w3.org/1999/xlink\" office:version=\"1.2\"";

  /**
   * Cached proxy; because service() is synchronized, the endpoint is published only once.
   */
  private static OfficeService service;

  /** The service published on a free loopback port, called through a JAX-WS client proxy. */
  public static synchronized OfficeService service() throws Exception {
    if (service == null) {
      int port;
      // Binding port 0 lets the system choose a free port. The socket is then closed so that the
      // endpoint can bind the same port.
      try (ServerSocket socket = new ServerSocket(0)) {
        port = socket.getLocalPort();
      }
      String address = "http://127.0.0.1:" + port + "/office";
      Endpoint.publish(address, new OfficeServiceImpl(new OfficeContext()));
      // The QName must match the serviceName and targetNamespace declared on OfficeServiceImpl.
      service = Service.create(new URL(address + "?wsdl"), new QName("http://belnolia.org/xsd", "OfficeService"))
          .getPort(OfficeService.class);
    }
    return service;
  }

  /** Starts LibreOffice headless on the office.port setting when nothing listens there; stopped when the tests end. */
  public static synchronized void startOffice() throws Exception {
    int port = Integer.parseInt(System.getProperty("office.port", "2002"));
    // An office already listening on the port, whether started by hand or by an earlier test, is
    // reused.
    if (listening(port)) return;
    // A fresh temporary profile keeps this instance apart from any user profile or desktop
    // instance already running.
    String profile = Files.createTempDirectory("office-profile").toUri().toString();
    Process office = new ProcessBuilder("soffice", "--headless", "--norestore", "-env:UserInstallation=" + profile,
        "--accept=socket,host=localhost,port=" + port + ";urp;").inheritIO().start();
    Runtime.getRuntime().addShutdownHook(new Thread(() -> {
      // The process started may spawn others, so its descendants are destroyed before the process
      // itself.
      office.descendants().forEach(ProcessHandle::destroy);
      office.destroy();
    }));
    // Polls every 100 ms for at most 600 tries, about one minute. If the port never opens, the
    // method still returns, and the later connection is what fails.
    for (int i = 0; i < 600 && !listening(port); i++) Thread.sleep(100);
  }

  private static boolean listening(int port) {
    // A successful connect means something listens on the port; the socket is closed at once.
    try (Socket socket = new Socket("localhost", port)) {
      return true;
    } catch (IOException e) {
      return false;
    }
  }

  /** An ODT package: the automatic styles and body of content.xml, and the header of styles.xml. */
  public static byte[] odt(String automaticStyles, String body, String header) throws IOException {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
      // The mimetype entry comes first and is stored uncompressed, as ODF packages require. A
      // STORED entry needs its size and CRC set before putNextEntry.
      byte[] mimetype = ODT.getBytes(StandardCharsets.UTF_8);
      ZipEntry entry = new ZipEntry("mimetype");
      entry.setMethod(ZipEntry.STORED);
      entry.setSize(mimetype.length);
      CRC32 crc = new CRC32();
      crc.update(mimetype);
      entry.setCrc(crc.getValue());
      zip.putNextEntry(entry);
      zip.write(mimetype);
      // The body sits inside office:text, and the automatic-styles fragment lets fields reference
      // data styles such as number:date-style.
      put(zip, "content.xml", "<office:document-content" + NS + "><office:automatic-styles>" + automaticStyles
          + "</office:automatic-styles><office:body><office:text>" + body + "</office:text></office:body></office:document-content>");
      // The header sits in the Standard master page, so its fields end up in styles.xml rather
      // than content.xml.
      put(zip, "styles.xml", "<office:document-styles" + NS + "><office:automatic-styles/><office:master-styles>"
          + "<style:master-page style:name=\"Standard\"><style:header>" + header + "</style:header></style:master-page>"
          + "</office:master-styles></office:document-styles>");
      // The manifest declares the package type and its two XML parts.
      put(zip, "META-INF/manifest.xml", "<manifest:manifest xmlns:manifest=\"urn:oasis:names:tc:opendocument:xmlns:manifest:1.0\">"
          + "<manifest:file-entry manifest:full-path=\"/\" manifest:media-type=\"" + ODT + "\"/>"
          + "<manifest:file-entry manifest:full-path=\"content.xml\" manifest:media-type=\"text/xml\"/>"
          + "<manifest:file-entry manifest:full-path=\"styles.xml\" manifest:media-type=\"text/xml\"/></manifest:manifest>");
    }
    return bytes.toByteArray();
  }

  /**
   * Each entry stays open until the next putNextEntry, or until the zip stream is closed.
   */
  private static void put(ZipOutputStream zip, String name, String xml) throws IOException {
    zip.putNextEntry(new ZipEntry(name));
    zip.write(("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + xml).getBytes(StandardCharsets.UTF_8));
  }

  public static ContentType content(byte[] binary, String mimeType) {
    ContentType content = new ContentType();
    content.setBinary(binary);
    content.setMimeType(mimeType);
    return content;
  }

  /** The request's fields, as name, type, value triplets. */
  public static PartType part(String... fields) {
    PartType part = new PartType();
    // Fields are read in steps of three, so a count that is not a multiple of three throws
    // ArrayIndexOutOfBoundsException. For example, part("customer", null, "ACME") gives one field
    // with a null type.
    for (int i = 0; i < fields.length; i += 3) {
      PartType.Field field = new PartType.Field();
      field.setName(fields[i]);
      field.setType(fields[i + 1]);
      field.setValue(fields[i + 2]);
      part.getField().add(field);
    }
    return part;
  }

  public static OdfTextDocument load(byte[] odt) throws Exception {
    // The cast assumes the package is a text document.
    return (OdfTextDocument) OdfDocument.loadDocument(new ByteArrayInputStream(odt));
  }

  /** The text of each paragraph of a dom. */
  public static List<String> paragraphs(OdfFileDom dom) {
    List<String> texts = new ArrayList<String>();
    // Paragraphs are listed in document order across the whole dom, and each entry joins the text
    // of all descendants, field values included.
    NodeList paragraphs = dom.getElementsByTagNameNS(OdfDocumentNamespace.TEXT.getUri(), "p");
    for (int i = 0; i < paragraphs.getLength(); i++) texts.add(paragraphs.item(i).getTextContent());
    return texts;
  }
}
