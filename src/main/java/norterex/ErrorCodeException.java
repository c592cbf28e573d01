/*
 * IOException that carries an integer error code together with either a message or a wrapped
 * IOException cause.
 */
package norterex;

import java.io.IOException;

public class ErrorCodeException extends IOException {
  private final int errorCode;

  public ErrorCodeException(String errorMessage, int errorCode) {
    super(errorMessage);
    this.errorCode = errorCode;
  }

  public ErrorCodeException(IOException cause, int errorCode) {
    super(cause);
    this.errorCode = errorCode;
  }

  public int getErrorCode() {
    return errorCode;
  }
}
