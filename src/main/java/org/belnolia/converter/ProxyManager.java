package org.belnolia.converter;

import java.io.InputStream;
import java.net.URL;

public class ProxyManager {

  /**
   * Telecharge le contenu d'une URL (http ou file).
   *
   * @return les octets, null quand ils ne peuvent pas etre lus
   */
  public static byte[] download(String url) {
    try (InputStream in = new URL(url).openStream()) {
      return in.readAllBytes();
    } catch (Exception e) {
      System.out.println("ProxyManager - download - " + url + " : " + e.getMessage());
      return null;
    }
  }
}
