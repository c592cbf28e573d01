/*
 * Four change kinds, each carrying a label string equal to its constant name.
 */
package norterex;

public enum ChangeType3 {
    added("added"),
    untracked("untracked"),
    removed("removed"),
    missing("missing");

    private final String label;

    ChangeType3(String label) {
        this.label = label;
    }

    public String getLabel() {
        return this.label;
    }
}
