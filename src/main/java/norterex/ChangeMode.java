/*
 * Three change modes, each printed by toString as its lowercase label, such as "in-place", rather
 * than its constant name.
 */
package norterex;

public enum ChangeMode {
    SIMILARITY("similarity"),
    IN_PLACE("in-place"),
    CREATION("creation");

    private final String label;

    ChangeMode(String text) {
        this.label = text;
    }

    @Override
    public String toString() {
        return this.label;
    }
}
