/*
 * Enumerates file states; toString prints each one as its one-letter code.
 */
package norterex;

public enum FileState {
  Modified("M"),
  Added("A"),
  Removed("R"),
  Clean("C"),
  Copied("O"),
  Renamed("N");

  private final String code;

  FileState(String code) {
    this.code = code;
  }

  @Override
  public String toString() {
    return code;
  }
}
