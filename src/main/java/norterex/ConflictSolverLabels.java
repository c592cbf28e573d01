/*
 * Supplies the fixed display text "Conflict Solver".
 */
package norterex;

public final class ConflictSolverLabels {

  public static String getConflictSolverText() {
    return "Conflict Solver";
  }
}
