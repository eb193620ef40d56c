/*
 * Request payload of a fusion: a list of fields, each with a name, an optional type and a value as
 * text. PartElement.merge applies each field to every placeholder of that name and uses string
 * when the type is null.
 */
package org.belnolia.xsd;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * Les champs a fusionner : nom, type (string par defaut) et valeur.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class PartType {

    /**
     * Created empty and returned as is by getField, so callers add fields through that list, as
     * there is no setter.
     */
    protected List<Field> field = new ArrayList<Field>();

    public List<Field> getField() {
        return field;
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    public static class Field {

        protected String name;
        protected String type;
        protected String value;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }
}
