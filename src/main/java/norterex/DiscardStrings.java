package norterex;

/**
 * User-facing texts for the Discard action.
 */
public class DiscardStrings extends BaseStrings {

    public static String getName() {
        return "Discard";
    }

    /**
     * The menu entry; it opens a dialog, hence the ellipsis.
     */
    public static String getTitle() {
        return DialogStrings.appendEllipsis(getName());
    }

    public static String getLabel() {
        return getName();
    }

    public static String getDescription() {
        return "Discard local changes of the selected files in the working tree";
    }

    public static String getButtonText() {
        return getName();
    }
}
