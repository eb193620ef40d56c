/*
 * Implements the web service. version reads the release number from a classpath resource. fusion
 * loads a template, writes the request's field values into the body and into each header and
 * footer, and saves the result as ODT. When another MIME type is asked for, it then converts the
 * result through LibreOffice. Every failure inside fusion becomes a FusionException_Exception
 * carrying just the message, and the template document is closed whatever happens.
 */
package org.belnolia.xsd;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Properties;

import javax.jws.WebService;
import javax.xml.ws.Endpoint;

import com.sun.star.frame.XComponentLoader;
import com.sun.star.lang.XComponent;
import com.sun.star.uno.UnoRuntime;
import com.sun.star.util.XCloseable;

import org.belnolia.common.ContentType;
import org.belnolia.common.FusionException;
import org.belnolia.common.ToolBox;
import org.belnolia.converter.FilterName;
import org.belnolia.converter.InputManager;
import org.belnolia.converter.OfficeContext;
import org.belnolia.merge.OfficeDocument;
import org.belnolia.merge.PartElement;
import org.odftoolkit.odfdom.doc.OdfTextDocument;

/**
 * endpointInterface ties the published WSDL to the OfficeService interface. The service name, port
 * name and namespace must match what clients look up, as Fixture does with its QName.
 */
@WebService(endpointInterface = "org.belnolia.xsd.OfficeService", targetNamespace = "http://belnolia.org/xsd",
    serviceName = "OfficeService", portName = "OfficeServicePort")
public class OfficeServiceImpl implements OfficeService {

    /**
     * MIME type of ODT; a fusion asking for exactly this type skips conversion.
     */
    public static final String ODT = "application/vnd.oasis.opendocument.text";

    private OfficeContext officeContext;

    public OfficeServiceImpl(OfficeContext officeContext) {
        this.officeContext = officeContext;
    }

    /**
     * Demarre le service a l'adresse du reglage service.address.
     */
    public static void main(String[] args) {
        String address = System.getProperty("service.address", "http://localhost:8080/office");
        Endpoint.publish(address, new OfficeServiceImpl(new OfficeContext()));
        System.out.println("OfficeService: " + address + "?wsdl");
    }

    public String version(Version version) throws VersionException_Exception {
        Properties properties = new Properties();
        try (InputStream in = OfficeServiceImpl.class.getResourceAsStream("/version.properties")) {
            // A missing resource gives a null stream, on which Properties.load throws, so that
            // case also ends in the version fault.
            properties.load(in);
        } catch (Exception e) {
            throw new VersionException_Exception("Version illisible : " + e.getMessage());
        }
        // Null when the resource has no version key.
        return properties.getProperty("version");
    }

    public ContentType fusion(ContentType template, String mimeType, PartType part, Boolean debug) throws FusionException_Exception {
        // The debug flag is held per thread, so it is reset at the start of every request handled
        // on that thread.
        ToolBox.setDebug(debug);
        OfficeDocument document = null;
        try {
            document = new OfficeDocument(template, officeContext);
            OdfTextDocument odt = document.getDocument();
            if (odt == null) {
                // A template that yields no document is rejected before any merge.
                throw new FusionException("Fusion: le modele ne donne aucun document");
            }
            // The body is scanned in content.xml. Headers and footers come from OfficeDocument as
            // separate parts and each receives the same field list, so a name used in both places
            // is filled in both.
            new PartElement(odt.getContentRoot(), document, odt.getContentDom()).merge(part);
            for (PartElement headerOrFooter : document.getHeadersAndFooters()) {
                headerOrFooter.merge(part);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            odt.save(out);
            ContentType result = new ContentType();
            result.setMimeType(mimeType);
            // For ODT the saved bytes are returned unchanged. Any other type goes through convert,
            // which rejects types missing from FilterName's table.
            result.setBinary(ODT.equals(mimeType) ? out.toByteArray() : convert(out.toByteArray(), mimeType));
            return result;
        } catch (Exception e) {
            // Only the message reaches the caller.
            throw new FusionException_Exception(e.getMessage());
        } finally {
            // Closing in finally releases the template document on success and on failure alike.
            if (document != null) document.close();
        }
    }

    /**
     * Convertit le document ODT fusionne au type demande par LibreOffice.
     */
    private byte[] convert(byte[] odt, String mimeType) throws Exception {
        // The result is ignored; the call only checks the type, so an unknown type fails before
        // any connection to LibreOffice is opened.
        FilterName.getFilterName(mimeType);
        officeContext.init();
        ContentType content = new ContentType();
        content.setBinary(odt);
        InputManager input = new InputManager(content, "result", officeContext);
        XComponentLoader loader = UnoRuntime.queryInterface(XComponentLoader.class, officeContext.oDesktop);
        // The _blank target with flags 0 loads a new component from the in-memory stream; the
        // descriptor marks it hidden.
        XComponent document = loader.loadComponentFromURL(input.getURL(), "_blank", 0x00, input.getMediaDescriptor());
        try {
            return OfficeDocument.document2ByteArray(document, mimeType);
        } finally {
            // The loaded component is closed even when export throws, and the stream reference is
            // dropped afterwards.
            UnoRuntime.queryInterface(XCloseable.class, document).close(false);
            input.dispose();
        }
    }
}
