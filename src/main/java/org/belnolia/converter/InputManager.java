/*
 * Wraps a document's bytes as a UNO input stream so LibreOffice can load it without a file. The
 * constructor takes the binary or, when there is none, downloads the url. getURL and
 * getMediaDescriptor then supply the arguments for loadComponentFromURL.
 */
package org.belnolia.converter;

import com.sun.star.beans.PropertyValue;
import com.sun.star.lib.uno.adapter.ByteArrayToXInputStreamAdapter;

import org.belnolia.common.ContentType;

/**
 * Donne a LibreOffice le contenu d'un document comme flux d'entree.
 */
public class InputManager {

  private ByteArrayToXInputStreamAdapter stream = null;

  public InputManager(ContentType content, String name, OfficeContext context) {
    byte[] bytes = content.getBinary();
    // With no binary and a null or empty url, or a download that returns null, bytes stays null.
    // The stream is then never created, so isReady reports false.
    if (bytes == null && content.getUrl() != null && !"".equals(content.getUrl())) {
      bytes = ProxyManager.download(content.getUrl());
    }
    if (bytes != null) {
      stream = new ByteArrayToXInputStreamAdapter(bytes);
    }
  }

  public boolean isReady() {
    return stream != null;
  }

  public String getURL() {
    // The private:stream URL tells LibreOffice to read from the InputStream entry of the media
    // descriptor.
    return "private:stream";
  }

  public PropertyValue[] getMediaDescriptor() {
    PropertyValue[] descriptor = new PropertyValue[2];
    descriptor[0] = new PropertyValue();
    descriptor[0].Name = "InputStream";
    descriptor[0].Value = stream;
    descriptor[1] = new PropertyValue();
    descriptor[1].Name = "Hidden";
    descriptor[1].Value = Boolean.TRUE;
    return descriptor;
  }

  /**
   * Libere le flux ; LibreOffice le ferme lui-meme une fois le document lu.
   */
  public void dispose() {
    stream = null;
  }
}
