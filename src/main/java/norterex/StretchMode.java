/*
 * Fixed set of three stretch modes as shared instances; the private constructor blocks other
 * values, so modes compare by identity, and toString gives the label.
 */
package norterex;

public final class StretchMode {

    public static final StretchMode NO_STRETCH          = new StretchMode("No stretch");
    public static final StretchMode STRETCH_IF_REQUIRED = new StretchMode("Stretch if required");
    public static final StretchMode STRETCH_ON_RESIZE   = new StretchMode("Stretch on resize");

    private final String label;

    private StretchMode(String label) {
        this.label = label;
    }

    public String toString() {
        return label;
    }
}
