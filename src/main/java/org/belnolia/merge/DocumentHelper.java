/*
 * Holds the ODF text document being merged and offers two operations on it: reading the declared
 * value of a user field, and embedding image bytes in the package. The document must be set,
 * through the constructor or setDocument, before loadImage is called.
 */
package org.belnolia.merge;

import java.util.UUID;

import org.odftoolkit.odfdom.doc.OdfTextDocument;
import org.odftoolkit.odfdom.dom.OdfDocumentNamespace;
import org.odftoolkit.odfdom.dom.element.text.TextUserFieldDeclElement;
import org.odftoolkit.odfdom.incubator.doc.draw.OdfDrawImage;
import org.w3c.dom.NodeList;

public class DocumentHelper {

  protected OdfTextDocument mOdfDocument = null;

  public DocumentHelper(){
  }

  public DocumentHelper(OdfTextDocument aDoc){
    mOdfDocument = aDoc;
  }

  public void setDocument(OdfTextDocument aDoc){
    mOdfDocument = aDoc;
  }

  public OdfTextDocument getDocument(){
    return mOdfDocument;
  }

  public void close(){
    if(mOdfDocument != null) mOdfDocument.close();
  }

  /**
   * Valeur de la declaration du champ utilisateur de ce nom.
   *
   * @return la valeur, null quand le champ n'est pas declare
   */
  public String getTextUserFieldValue(String name){
    try {
      NodeList decls = mOdfDocument.getContentDom().getElementsByTagNameNS(OdfDocumentNamespace.TEXT.getUri(), "user-field-decl");
      for (int i = 0; i < decls.getLength(); i++) {
        TextUserFieldDeclElement decl = (TextUserFieldDeclElement) decls.item(i);
        if (name.equals(decl.getTextNameAttribute())) {
          String type = decl.getOfficeValueTypeAttribute();
          // Only the string, date, time and boolean types keep their value in a type-specific
          // attribute such as office:string-value. Every other type, float and currency among
          // them, uses office:value.
          boolean typed = "string".equals(type) || "date".equals(type) || "time".equals(type) || "boolean".equals(type);
          // A declaration with value-type float and office:value 12.5 yields 12.5. If the chosen
          // attribute is absent, DOM getAttributeNS gives the empty string, not null.
          return decl.getAttributeNS(OdfDocumentNamespace.OFFICE.getUri(), typed ? type + "-value" : "value");
        }
      }
    } catch (Exception e) {
      // Any failure, including an unset document, is printed and ends in the null result.
      e.printStackTrace();
    }
    return null;
  }

  /**
   * Range l'image dans le paquet du document (sous Pictures/) et y pointe l'element image.
   */
  public void loadImage(OdfDrawImage image, byte[] data, String mediaType, String path){
    if(path == null){
      // Without a path, the image gets a random name whose extension is the media subtype; for
      // example, image/png gives Pictures/<uuid>.png.
      path = "Pictures/" + UUID.randomUUID() + "." + mediaType.substring(mediaType.indexOf('/') + 1);
    }
    // The bytes are stored in the package first, then the draw:image href is pointed at that path.
    mOdfDocument.getPackage().insert(data, path, mediaType);
    image.setXlinkHrefAttribute(path);
  }
}
