/*
 * Strip-commit texts; getLocalizedStripCommitText is getStripCommitText passed through
 * DialogStrings.appendEllipsis.
 */
package norterex;

public class StripCommitLabels {

  public static String getStripCommitText() {
    return "Strip Commit";
  }

  public static String getStripText() {
    return "Strip";
  }

  public static String getLocalizedStripCommitText() {
    return DialogStrings.appendEllipsis( getStripCommitText() );
  }
}
