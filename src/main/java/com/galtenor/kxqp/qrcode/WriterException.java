/*
 * Checked exception thrown by QrEncoder, carrying the library's encoding failure as its cause.
 */
package com.galtenor.kxqp.qrcode;

public final class WriterException extends Exception {

  public WriterException() {
    super();
  }

  public WriterException(String message) {
    super(message);
  }

  public WriterException(Throwable cause) {
    super(cause);
  }
}
