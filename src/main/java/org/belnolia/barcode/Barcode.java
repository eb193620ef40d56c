/*
 * Turns a value into a PNG barcode. The type string picks a zxing BarcodeFormat by its enum name.
 * The value is encoded into a 300 by 300 bit matrix, and that matrix is written out as PNG bytes.
 */
package org.belnolia.barcode;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.common.BitMatrix;

/**
 * Code-barres d'une valeur, dessine par zxing ; le type est un format zxing (CODE_128, QR_CODE...).
 */
public class Barcode {

  private String value;
  private String type;

  public Barcode(String value, String type) {
    this.value = value;
    this.type = type;
  }

  /**
   * @return l'image PNG du code-barres
   */
  public byte[] getImage() throws IOException {
    try {
      // Only WriterException is wrapped below. A type that names no BarcodeFormat makes valueOf
      // throw IllegalArgumentException, and a null type throws NullPointerException; neither is
      // caught here.
      BitMatrix matrix = new MultiFormatWriter().encode(value, BarcodeFormat.valueOf(type), 300, 300);
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      MatrixToImageWriter.writeToStream(matrix, "PNG", out);
      return out.toByteArray();
    } catch (WriterException e) {
      throw new IOException("Barcode " + type + " : " + e.getMessage(), e);
    }
  }
}
