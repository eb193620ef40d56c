package org.belnolia.common;

/**
 * Traces d'une requete : affichees seulement quand la requete demande le debug.
 */
public class ToolBox {

  private static final ThreadLocal<Boolean> debug = ThreadLocal.withInitial(() -> Boolean.FALSE);

  public static void setDebug(Boolean requestDebug) {
    debug.set(Boolean.TRUE.equals(requestDebug));
  }

  public void log(String message) {
    if (debug.get()) {
      System.out.println(message);
    }
  }
}
