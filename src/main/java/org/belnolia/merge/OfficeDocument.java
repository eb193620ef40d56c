/*
 * Wraps an ODF text document for merging, built either from an existing document or from a content
 * description. ODF text content given as bytes or a URL is parsed straight away; any other type is
 * opened in an office instance and exported back to ODF bytes. Both paths end in
 * loadDocumentFromBinary, which parses with ODFDOM and strips tracked-change markup from the
 * content DOM. The shared office context must be initialised before its desktop is asked for a
 * loader. The created flag records whether a document was set, and close acts only in that case.
 */
package org.belnolia.merge;

import com.sun.star.beans.PropertyValue;
import com.sun.star.bridge.XBridge;
import com.sun.star.frame.XComponentLoader;
import com.sun.star.frame.XController;
import com.sun.star.frame.XStorable;
import com.sun.star.io.BufferSizeExceededException;
import com.sun.star.io.IOException;
import com.sun.star.io.NotConnectedException;
import com.sun.star.lang.DisposedException;
import com.sun.star.lang.XComponent;
import com.sun.star.text.XTextDocument;
import com.sun.star.uno.UnoRuntime;
import com.sun.star.util.CloseVetoException;
import com.sun.star.util.XCloseable;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.belnolia.common.ContentType;
import org.belnolia.common.FusionException;
import org.belnolia.common.ToolBox;
import org.belnolia.converter.FilterName;
import org.belnolia.converter.InputManager;
import org.belnolia.converter.OOOutputStream;
import org.belnolia.converter.OfficeContext;
import org.belnolia.converter.ProxyManager;
import org.odftoolkit.odfdom.doc.OdfDocument;
import org.odftoolkit.odfdom.doc.OdfTextDocument;
import org.odftoolkit.odfdom.dom.OdfStylesDom;
import org.odftoolkit.odfdom.incubator.doc.office.OdfOfficeMasterStyles;
import org.odftoolkit.odfdom.pkg.OdfElement;
import org.odftoolkit.odfdom.pkg.OdfFileDom;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class OfficeDocument extends DocumentHelper{
  
  /**
   * Supplies the bridge and desktop used for office-side loading; init is called on it before the
   * loader is obtained.
   */
  private OfficeContext oooContext = null;
  public ToolBox tool = new ToolBox();
  /**
   * True only once a parsed document has been set, so close never touches a document this object
   * did not receive.
   */
  boolean created = false;

  
  public  OfficeDocument(OdfTextDocument aDoc, OfficeContext oContext){
    super(aDoc);
    created = true;
    oooContext = oContext;
  }

  /**
   * A failed load does not throw here: the object is left without a document, created stays false
   * and the known content details are printed to standard output.
   */
  public  OfficeDocument(ContentType content, OfficeContext oContext) throws  Exception{
    
    // Assigned before loading because the office path calls init on this context.
    oooContext = oContext;
    OdfTextDocument aDoc = loadDocumentFromContentType(content);
    
    if(aDoc != null){
      setDocument(aDoc);
      created = true;
    } else {
      created = false;
      
      System.out.println("OfficeDocument:  Unable to set document");
      
      if(  content.getTarget() != null ) {
        System.out.println("Target: "+content.getTarget() );
      }
      if(  content.getUrl() != null ) {
        System.out.println("Url: "+content.getUrl() );
      }
      
      if(  content.getName() != null ) {
        System.out.println("Name: "+content.getName() );
      }
      
      if( content.getMimeType() != null  ) {
        System.out.println("Name: "+content.getMimeType() );
      }
      
    }
    
  }
  
  /**
   * Initialise le contexte OpenOffice et le retourne.
   *
   * @return contexte OpenOffice
   */
  public OfficeContext getOfficeContext(){
    
    // An init failure is only printed, so the context is returned even when it did not initialise.
    try {
      oooContext.init();
    } catch (FusionException e) {
      e.printStackTrace();
    }
    
    return oooContext;
  }
  
  
  
  /**
   * Charge un document depuis OpenOffice.
   *
   * @param content
   *          contenu du document a charger.
   *
   * @throws FusionException
   *           Le document est nul ou n'a pas pu etre charge
   */
  private OdfTextDocument loadDocumentFromContentType(ContentType content) throws Exception {
    
    XComponent aDoc = null;
    
    this.log("MimeType: "+content.getMimeType());
    
    // A prefix match, so any type starting with the ODF text type skips the office entirely;
    // inline bytes win over a URL.
    if(content.getMimeType().startsWith("application/vnd.oasis.opendocument.text")){
    
      if(content.getBinary() != null){
        return loadDocumentFromBinary( content.getBinary() );
      }
      
      // An empty URL counts as absent, and with no bytes either the content falls through to the
      // office path.
      if( content.getUrl() != null && !"".equals(content.getUrl()) ){
        byte[] docBinary = null;
        
        tool.log("loadDocumentFromContentType - url - download: "+content.getUrl());
        docBinary = ProxyManager.download(content.getUrl());
        
        if( docBinary != null ){
          tool.log("Size: "+ docBinary.length);
        }
        
        if( docBinary == null ){
          System.out.println("loadDocumentFromContentType - no content");
        }
        // A failed download passes null on, which yields a null document and leaves the
        // constructor's created flag false.
        return loadDocumentFromBinary( docBinary );
      }
    }
    oooContext.init();
    
    XComponentLoader cLoader = getLoader(oooContext.bridge);
    
    InputManager loader = new InputManager(content, "mainDocument", oooContext );
    // An input that is not ready is disposed and gives null rather than an exception.
    if (!loader.isReady()) {
      loader.dispose();
      return null;
    }
    
    
    try {
      String url = loader.getURL();
      
      tool.log("loadDocumentFromContentType - url : "+url);
      aDoc = cLoader.loadComponentFromURL(url, "_blank", 0x00, loader.getMediaDescriptor());
      
    } catch (RuntimeException e) {
      throw new FusionException("openOpenOfficeDocument - loadComponentFromURL - RunTimeException :" + e.getMessage());
    } catch (IOException e){
      throw new FusionException("openOpenOfficeDocument - loadComponentFromURL - IOException :" + e.getMessage());
    }
    
    if (aDoc == null) {
      throw new FusionException("openOpenOfficeDocument - loadComponentFromURL - Binary: R\u00e9sultat nul");
    }
    
    // Exported before the component is closed, since the bytes must be read while the office
    // document still exists.
    byte[] buff  = this.document2ByteArray(aDoc, "application/vnd.oasis.opendocument.text" );
    
    XTextDocument xText = UnoRuntime.queryInterface(XTextDocument.class,aDoc);
    XController control = xText.getCurrentController();
    control.getFrame();
    
    
    // close(false) lets a listener veto without taking ownership, and a veto becomes a
    // FusionException; components without XCloseable are disposed instead.
    XCloseable xCloseable = UnoRuntime.queryInterface(XCloseable.class, aDoc);
    if(xCloseable != null) {
        try {
            xCloseable.close(false);
        } catch (CloseVetoException e) {
            throw new FusionException("Exception: fermeture du document avec XCloseable: "+e.getMessage(), e.getStackTrace());
        }
    } else { 
        XComponent xComp = UnoRuntime.queryInterface(XComponent.class, aDoc);
        xComp.dispose();
    }
    
    aDoc = null;
    loader.dispose();
    
    // Re-parsing the exported bytes makes this path return the same kind of ODFDOM document, with
    // tracked changes dropped, as the direct byte path.
    return loadDocumentFromBinary( buff );
    
  }
  
  private OdfTextDocument loadDocumentFromBinary( byte[] binary) throws Exception{
    
    OdfTextDocument doc = null;
    // Null bytes give a null document without attempting a parse.
    if( binary == null ) return null;
    ByteArrayInputStream in = new ByteArrayInputStream(binary);
    
    // The cast assumes the bytes hold a text document; another ODF kind would raise
    // ClassCastException.
    doc = (OdfTextDocument)OdfDocument.loadDocument( in );
    
    dropTrackedChanges( doc );
    
    return doc;
  }
  
  
  
  /**
   * Obtient le loader pour le chargement depuis OpenOffice.
   *
   * @param bridge
   *          Pont de connexion avec Open Office.
   * @return Loader. Retourne le loader pour le chargement depuis OpenOffice.
   * @throws FusionException
   */
  private XComponentLoader getLoader(XBridge bridge) throws FusionException {
    XComponentLoader cLoader = null;
    try {
      // The desktop is queried for the loader interface, and a disposed remote desktop becomes a
      // FusionException.
      cLoader = UnoRuntime.queryInterface(XComponentLoader.class, oooContext.oDesktop);
    } catch (DisposedException e) {
      throw new FusionException("Erreur remote ServiceManager: -connect - DocumentOpenOffice :" + e.getMessage());
    }
    return cLoader;
  }
  
  
  /**
   * sauvegarderDocumentOpenOffice.
   *
   * @param document
   *          Document
   * @param mimeType
   *          type MIME de sortie
   * @return byte[]
   */
  public static byte[] document2ByteArray(Object document, String mimeType) throws FusionException {
    
    // Storing to "private:stream" with an OutputStream property sends the export into this
    // in-memory stream rather than to a file, using the filter mapped from the MIME type.
    OOOutputStream out = new OOOutputStream();
    String filterName = FilterName.getFilterName( mimeType );
    
    XStorable storable = UnoRuntime.queryInterface(XStorable.class, document);
    PropertyValue[] storeProps = new PropertyValue[3];
    storeProps[0] = new PropertyValue();
    storeProps[1] = new PropertyValue();
    storeProps[2] = new PropertyValue();
    storeProps[0].Name = "OutputStream";
    storeProps[0].Value = out;
    storeProps[1].Name = "FilterName";
    storeProps[1].Value = filterName;
    storeProps[2].Name = "Overwrite";
    storeProps[2].Value = true;
    try {
      storable.storeToURL("private:stream", storeProps);
    } catch (com.sun.star.io.IOException e) {
      throw new FusionException("sauvegarderDocumentOpenOffice: Impossible d'ecrire dans OutputStream  :" + e.getMessage(), e.getStackTrace());
    }
    // Bytes are taken before the stream is closed, and close failures are only printed, so the
    // result is returned either way.
    byte[] res = out.toByteArray();
    try {
      out.closeOutput();
      out.close();
    } catch (NotConnectedException e) {
      e.printStackTrace();
    } catch (BufferSizeExceededException e) {
      e.printStackTrace();
    } catch (com.sun.star.io.IOException e) {
      e.printStackTrace();
    } catch (java.io.IOException e) {
      e.printStackTrace();
    }
    return res;
  }

  
  /**
   * Close the document
   */
  @Override
  public void close(){
    
    // Only a document this object set is closed; when loading failed there is nothing to release.
    if(created){
      OdfTextDocument doc = getDocument();
      if(doc != null) doc.close();
    }
  }

  
  public void log(String message){
    tool.log(message);
  }
  
  
  /**
   * Removes tracked-change markup from the content DOM in place, so the merged output carries no
   * revision records; every failure is printed and the document is left as it was.
   */
  private void dropTrackedChanges(OdfTextDocument odfDocument){
    
    XPath tcXPath = null;
    try {
      tcXPath = odfDocument.getContentDom().getXPath();
    } catch (Exception e1) {
      e1.printStackTrace();
    }
    OdfFileDom contentDom = null;
    String searchQuery;
    NodeList tc;
    try {
        contentDom = odfDocument.getContentDom();
        // Matches the tracked-changes container and the change marks anywhere below the content
        // root.
        searchQuery = ".//text:tracked-changes | .//text:change-start | .//text:change-end | .//text:change";
        tc = null;
    } catch (Exception e1) {
      e1.printStackTrace();
      return;
    }
        
    try {
      // A failed evaluation leaves tc null, so nothing is removed.
      tc = (NodeList) tcXPath.evaluate(searchQuery, contentDom, XPathConstants.NODESET);
    } catch (XPathExpressionException e) {
      e.printStackTrace();
    }
    
    if (tc != null) {
      log("dropTrackedChanges: "+tc.getLength() + " noeuds a supprimer");
      
      // Each match is detached from its own parent, so a mark nested inside an already removed
      // container is detached from that container.
      for (int i = 0 ; i < tc.getLength() ; i++) {
      Node toDelete = tc.item(i);
      toDelete.getParentNode().removeChild(toDelete);
      }
    } 
    
  }
  
  
  
  /**
   * Headers are listed before footers, and any header or footer element without child nodes is
   * skipped.
   */
  public ArrayList<PartElement> getHeadersAndFooters() throws Exception{
    
    ArrayList<PartElement> list = new ArrayList<PartElement>();
    
    NodeList headerList = null;
    NodeList footerList = null;
    
    
    OdfStylesDom stylesDom = mOdfDocument.getStylesDom();
    OdfOfficeMasterStyles docStyles = mOdfDocument.getOfficeMasterStyles();

    XPath xpath = stylesDom.getXPath();
    
    // The leading double slash makes the search run over the whole styles document, not only below
    // the master styles passed as context.
    String query = "//style:header";
    headerList = (NodeList) xpath.evaluate(query, docStyles, XPathConstants.NODESET);
    
    query = "//style:footer";
    footerList = (NodeList) xpath.evaluate(query, docStyles, XPathConstants.NODESET);

    for (int i = 0; i < headerList.getLength(); i++) {
      OdfElement element = (OdfElement) headerList.item(i);
      if(element.hasChildNodes()){
        // Each part keeps this document and the styles DOM along with its element.
        list.add(new PartElement(element, this, stylesDom));
      }
    }
    
    for (int i = 0; i < footerList.getLength(); i++) {
      OdfElement element = (OdfElement) footerList.item(i);
      if(element.hasChildNodes()){
        list.add(new PartElement(element, this, stylesDom));
      }
    }
    
    
    return list;
  }

  
  
}
