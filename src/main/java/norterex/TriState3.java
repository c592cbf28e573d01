/*
 * Three-valued flag whose toString gives a lowercase label, such as "inaccessible" for
 * INACCESSIBLE.
 */
package norterex;

enum TriState3 {
    FALSE("false"),
    TRUE("true"),
    INACCESSIBLE("inaccessible");

    private final String label;

    TriState3(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }
}
