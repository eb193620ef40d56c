package org.belnolia.converter;

import java.io.ByteArrayOutputStream;

import com.sun.star.io.BufferSizeExceededException;
import com.sun.star.io.IOException;
import com.sun.star.io.NotConnectedException;
import com.sun.star.io.XOutputStream;

/**
 * Flux de sortie UNO qui garde en memoire les octets ecrits par LibreOffice.
 */
public class OOOutputStream extends ByteArrayOutputStream implements XOutputStream {

  @Override
  public void flush() {
  }

  @Override
  public void closeOutput() throws NotConnectedException, BufferSizeExceededException, IOException {
  }
}
