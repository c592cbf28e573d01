/*
 * Base for glob path segments: each subclass computes where its match ends in a path, starting
 * from a position, and matchesTail answers false unless a subclass overrides it.
 */
package norterex;

public abstract class PathPart {

  protected final String text;

  public abstract int matchEnd(String path, int pos);

  protected PathPart(String test) {
    this.text = test;
  }

  public boolean matchesTail(String path, int pos) {
    return false;
  }
}
