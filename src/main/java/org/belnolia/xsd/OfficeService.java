/*
 * Declares a JAX-WS SOAP contract with two operations, which JAXB maps to XML in the shown
 * namespace. Version sends a single document element, and Fusion sends its arguments inside
 * generated wrapper elements; each operation reports failure through its declared exception, which
 * becomes a SOAP fault.
 */
package org.belnolia.xsd;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.jws.soap.SOAPBinding;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.ws.RequestWrapper;
import javax.xml.ws.ResponseWrapper;

/**
 * XmlSeeAlso adds ObjectFactory's types to the JAXB context that binds this interface.
 */
@WebService(targetNamespace = "http://belnolia.org/xsd", name = "OfficeService")
@XmlSeeAlso({ObjectFactory.class})
public interface OfficeService {

    // Bare style makes the Version element the whole request body and VersionResponse the whole
    // reply.
    @SOAPBinding(parameterStyle = SOAPBinding.ParameterStyle.BARE)
    @WebResult(name = "VersionResponse", targetNamespace = "http://belnolia.org/xsd", partName = "VersionResponse")
    @WebMethod(operationName = "Version")
    public java.lang.String version(
        @WebParam(partName = "Version", name = "Version", targetNamespace = "http://belnolia.org/xsd")
        Version version
    ) throws VersionException_Exception;

    // The wrapper classes hold the four arguments and the result, and the empty target namespaces
    // leave those child elements unqualified.
    @WebMethod(operationName = "Fusion")
    @RequestWrapper(localName = "Fusion", targetNamespace = "http://belnolia.org/xsd", className = "org.belnolia.xsd.FusionType")
    @ResponseWrapper(localName = "FusionResponse", targetNamespace = "http://belnolia.org/xsd", className = "org.belnolia.xsd.FusionReponseType")
    @WebResult(name = "content", targetNamespace = "")
    public org.belnolia.common.ContentType fusion(

        @WebParam(name = "template", targetNamespace = "")
        org.belnolia.common.ContentType template,
        @WebParam(name = "mimeType", targetNamespace = "")
        java.lang.String mimeType,
        @WebParam(name = "part", targetNamespace = "")
        PartType part,
        @WebParam(name = "debug", targetNamespace = "")
        java.lang.Boolean debug
    ) throws FusionException_Exception;
}
