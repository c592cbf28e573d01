/*
 * Three-valued reach state with a private constructor, so NONE, DIRECT and INDIRECT are its only
 * instances and identity comparison is exact.
 */
package norterex;

public final class ReachKind {

  public static final ReachKind NONE = new ReachKind("none");
  public static final ReachKind DIRECT = new ReachKind("direct");
  public static final ReachKind INDIRECT = new ReachKind("indirect");

  public static ReachKind combine(ReachKind first, ReachKind second) {
    // For example, combine(NONE, DIRECT) gives INDIRECT, combine(DIRECT, INDIRECT) gives DIRECT,
    // and combine(INDIRECT, NONE) gives INDIRECT.
    return second == NONE || first == DIRECT ? first : ReachKind.INDIRECT;
  }

  private final String label;

  private ReachKind(String label) {
    this.label = label;
  }

  @Override
  public String toString() {
    return label;
  }

}
