package org.belnolia.xsd;

/**
 * Requete vide de l'operation Version.
 */
public class Version {
}
