/*
 * Fault the fusion operation reports to callers, with only a message.
 */
package org.belnolia.xsd;

public class FusionException_Exception extends Exception {

    public FusionException_Exception(String message) {
        super(message);
    }
}
