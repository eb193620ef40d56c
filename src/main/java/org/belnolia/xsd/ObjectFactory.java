/*
 * Empty JAXB registry marking this package's bound types for the service.
 */
package org.belnolia.xsd;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory {
}
