/*
 * Maps an output MIME type to the name of the LibreOffice export filter used when storing a
 * converted document. The table is filled once, when the class loads, and is only read afterwards.
 */
package org.belnolia.converter;

import java.util.HashMap;
import java.util.Map;

import org.belnolia.common.FusionException;

public class FilterName {

  private static final Map<String, String> FILTERS = new HashMap<String, String>();
  static {
    FILTERS.put("application/vnd.oasis.opendocument.text", "writer8");
    FILTERS.put("application/pdf", "writer_pdf_Export");
    FILTERS.put("application/msword", "MS Word 97");
    FILTERS.put("application/vnd.openxmlformats-officedocument.wordprocessingml.document", "MS Word 2007 XML");
    FILTERS.put("application/rtf", "Rich Text Format");
    FILTERS.put("text/html", "HTML (StarWriter)");
    FILTERS.put("text/plain", "Text");
  }

  /**
   * Filtre d'export de LibreOffice pour un type MIME.
   */
  public static String getFilterName(String mimeType) throws FusionException {
    String filter = FILTERS.get(mimeType);
    // Any type outside the seven entries fails here, null included. OfficeServiceImpl.convert
    // calls this first so that an unknown type is rejected before LibreOffice is contacted.
    if (filter == null) {
      throw new FusionException("FilterName: type MIME inconnu : " + mimeType);
    }
    return filter;
  }
}
