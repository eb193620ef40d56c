/*
 * Carries a document between the web service and the merge code. It holds either the bytes in
 * binary or a url to fetch them, plus a name, a target and a MIME type. FIELD access makes JAXB
 * bind the fields directly rather than through the getters and setters.
 */
package org.belnolia.common;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * Contenu d'un document : le modele d'une fusion ou son resultat.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class ContentType {

  protected String target;
  protected String url;
  protected String name;
  protected String mimeType;
  /**
   * When binary is null, InputManager falls back to downloading url.
   */
  protected byte[] binary;

  public String getTarget() {
    return target;
  }

  public void setTarget(String target) {
    this.target = target;
  }

  public String getUrl() {
    return url;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getMimeType() {
    return mimeType;
  }

  public void setMimeType(String mimeType) {
    this.mimeType = mimeType;
  }

  public byte[] getBinary() {
    return binary;
  }

  public void setBinary(byte[] binary) {
    this.binary = binary;
  }
}
