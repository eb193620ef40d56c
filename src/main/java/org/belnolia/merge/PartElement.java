package org.belnolia.merge;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.belnolia.xsd.PartType;
import org.odftoolkit.odfdom.dom.OdfContentDom;
import org.odftoolkit.odfdom.dom.OdfDocumentNamespace;
import org.odftoolkit.odfdom.dom.OdfStylesDom;
import org.odftoolkit.odfdom.dom.element.text.TextUserFieldGetElement;
import org.odftoolkit.odfdom.incubator.doc.draw.OdfDrawFrame;
import org.odftoolkit.odfdom.pkg.OdfElement;
import org.odftoolkit.odfdom.pkg.OdfFileDom;
import org.w3c.dom.NodeList;

/**
 * Une partie du document (corps, en-tete ou pied de page) et ses champs a fusionner :
 * les champs utilisateur, et les cadres d'image dont la description donne le type de code-barres.
 */
public class PartElement {

  private Map<String, List<FrozenUserFieldGet>> fields = new HashMap<String, List<FrozenUserFieldGet>>();

  public PartElement(OdfElement element, DocumentHelper helper, OdfFileDom dom){
    NodeList userFields = element.getElementsByTagNameNS(OdfDocumentNamespace.TEXT.getUri(), "user-field-get");
    // la liste suit le document : chaque champ remplace par un span en sort, on la parcourt donc depuis la fin
    for (int i = userFields.getLength() - 1; i >= 0; i--) {
      TextUserFieldGetElement userFieldGet = (TextUserFieldGetElement) userFields.item(i);
      String name = userFieldGet.getTextNameAttribute();
      FrozenUserFieldGet field = dom instanceof OdfContentDom
          ? new FrozenUserFieldGet((OdfContentDom) dom, name, userFieldGet, helper)
          : new FrozenUserFieldGet((OdfStylesDom) dom, name, userFieldGet, helper);
      fields.computeIfAbsent(name, k -> new ArrayList<FrozenUserFieldGet>()).add(field);
    }

    NodeList frames = element.getElementsByTagNameNS(OdfDocumentNamespace.DRAW.getUri(), "frame");
    for (int i = 0; i < frames.getLength(); i++) {
      OdfDrawFrame frame = (OdfDrawFrame) frames.item(i);
      NodeList desc = frame.getElementsByTagNameNS(OdfDocumentNamespace.SVG.getUri(), "desc");
      if (desc.getLength() > 0 && frame.getElementsByTagNameNS(OdfDocumentNamespace.DRAW.getUri(), "image").getLength() > 0) {
        String name = frame.getDrawNameAttribute();
        FrozenUserFieldGet field = new FrozenUserFieldGet(dom, name, frame, desc.item(0).getTextContent(), helper);
        fields.computeIfAbsent(name, k -> new ArrayList<FrozenUserFieldGet>()).add(field);
      }
    }
  }

  /**
   * Donne a chaque champ la valeur du champ de meme nom de la requete ; les autres gardent leur texte.
   */
  public void merge(PartType part){
    if (part == null) return;
    for (PartType.Field field : part.getField()) {
      String type = field.getType() == null ? FrozenUserFieldGet.STRING : field.getType();
      for (FrozenUserFieldGet userField : fields.getOrDefault(field.getName(), Collections.<FrozenUserFieldGet>emptyList())) {
        userField.setValue(field.getValue(), type);
      }
    }
  }
}
