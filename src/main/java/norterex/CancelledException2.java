package norterex;

import java.io.IOException;

/**
 * Subclasses IOException so cancellation can pass through Reader methods that only declare
 * IOException.
 */
public class CancelledException2 extends IOException {
  public CancelledException2() {
    super("Cancelled");
  }
}
