/*
 * Opens one shared socket connection to a running LibreOffice and keeps its Desktop, which callers
 * use to load documents. init returns at once once oDesktop is set. A failure leaves oDesktop
 * null, so the next call tries again. The method is synchronized so that concurrent requests do
 * not build two bridges.
 */
package org.belnolia.converter;

import com.sun.star.beans.XPropertySet;
import com.sun.star.bridge.XBridge;
import com.sun.star.bridge.XBridgeFactory;
import com.sun.star.comp.helper.Bootstrap;
import com.sun.star.connection.Connector;
import com.sun.star.connection.XConnection;
import com.sun.star.lang.XMultiComponentFactory;
import com.sun.star.uno.UnoRuntime;
import com.sun.star.uno.XComponentContext;

import org.belnolia.common.FusionException;

/**
 * Connexion a LibreOffice (UNO, protocole urp) a l'hote et au port des reglages
 * office.host (localhost par defaut) et office.port (2002 par defaut).
 */
public class OfficeContext {

  public XBridge bridge = null;
  public Object oDesktop = null;

  public synchronized void init() throws FusionException {
    if (oDesktop != null) return;
    String host = System.getProperty("office.host", "localhost");
    String port = System.getProperty("office.port", "2002");
    try {
      XComponentContext localContext = Bootstrap.createInitialComponentContext(null);
      // With the defaults the connect string is socket,host=localhost,port=2002. LibreOffice must
      // be listening with a matching accept string.
      XConnection connection = Connector.create(localContext).connect("socket,host=" + host + ",port=" + port);
      XBridgeFactory bridgeFactory = UnoRuntime.queryInterface(XBridgeFactory.class, localContext.getServiceManager()
          .createInstanceWithContext("com.sun.star.bridge.BridgeFactory", localContext));
      // An empty bridge name gives an anonymous bridge speaking urp over the socket.
      bridge = bridgeFactory.createBridge("", "urp", connection, null);
      XMultiComponentFactory serviceManager = UnoRuntime.queryInterface(XMultiComponentFactory.class,
          bridge.getInstance("StarOffice.ServiceManager"));
      XPropertySet properties = UnoRuntime.queryInterface(XPropertySet.class, serviceManager);
      // The remote service manager's DefaultContext property supplies the context in which the
      // Desktop must be created.
      XComponentContext remoteContext = UnoRuntime.queryInterface(XComponentContext.class,
          properties.getPropertyValue("DefaultContext"));
      oDesktop = serviceManager.createInstanceWithContext("com.sun.star.frame.Desktop", remoteContext);
    } catch (Exception e) {
      // Only the cause's message is kept; its stack trace is dropped.
      throw new FusionException("OfficeContext: connexion a LibreOffice impossible (" + host + ":" + port + ") : " + e.getMessage());
    }
  }
}
