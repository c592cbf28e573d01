/*
 * IOException with the message "Cancelled", thrown by CancellableReader once its stop signal
 * reports stopped.
 */
package norterex;

import java.io.IOException;

public class ReadCancelledException extends IOException {
  public ReadCancelledException() {
    super("Cancelled");
  }
}
