/*
 * Immutable holder of a byte array and its LineHash; the array is stored and returned without
 * copying.
 */
package norterex;

public class Payload {
  private final byte[] data;
  private final LineHash meta;

  public Payload(byte[] data, LineHash meta) {
    this.data = data;
    this.meta = meta;
  }

  public byte[] getData() {
    return data;
  }

  public LineHash getMeta() {
    return meta;
  }
}
