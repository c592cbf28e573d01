/*
 * Supplies the fixed English texts for the two solver kinds and for the file, title, encoding and
 * list labels of solver settings; each getter returns a constant string literal.
 */
package norterex;

public final class ConflictSolverStrings {
    public static String getExternalSolverName() {
        return "External Conflict Solver";
    }

    public static String getBuiltInSolverName() {
        return "Built-in Conflict Solver";
    }

    /**
     * Labels come in file and title pairs for the merged, right and left sides, plus one base file
     * label.
     */
    public static String getMergedFileLabel() {
        return "Merged File";
    }

    public static String getMergedTitleLabel() {
        return "Merged Title";
    }

    public static String getRightFileLabel() {
        return "Right File";
    }

    public static String getRightTitleLabel() {
        return "Right Title";
    }

    public static String getLeftFileLabel() {
        return "Left File";
    }

    public static String getLeftTitleLabel() {
        return "Left Title";
    }

    public static String getBaseFileLabel() {
        return "Base File";
    }

    public static String getEncodingLabel() {
        return "Encoding";
    }

    public static String getConflictSolversLabel() {
        return "Conflict Solvers";
    }
}
