/*
 * Fault the version operation throws when the version resource cannot be read.
 */
package org.belnolia.xsd;

public class VersionException_Exception extends Exception {

    public VersionException_Exception(String message) {
        super(message);
    }
}
