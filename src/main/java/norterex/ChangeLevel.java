/*
 * Three inclusion levels held as singleton constants that are compared by identity.
 */
package norterex;

public final class ChangeLevel {

  public static final ChangeLevel NONE = new ChangeLevel("none");

  public static final ChangeLevel DIRECT = new ChangeLevel("direct");

  public static final ChangeLevel INDIRECT = new ChangeLevel("indirect");

  /**
   * The result is a when a is DIRECT or b is NONE, otherwise INDIRECT. For example, (NONE, DIRECT)
   * gives INDIRECT, (DIRECT, NONE) gives DIRECT and (NONE, NONE) gives NONE.
   */
  public static ChangeLevel combine(ChangeLevel a, ChangeLevel b) {
    return a == DIRECT || b == NONE ? a : INDIRECT;
  }

  private final String label;
  
  private ChangeLevel(String label) {
    this.label = label;
  }

  @Override
  public String toString() {
    return label;
  }
}
