/*
 * Checked exception, not an IOException, with a fixed message reporting a cancelled JSON
 * operation.
 */
package norterex;

public class JsonCancelledException extends Exception {

  public JsonCancelledException() {
    super("JSON operation cancelled");
  }
}
