package norterex;

/**
 * User-facing texts for the Delete action.
 */
public class DeleteStrings extends BaseStrings {

    public static String getName() {
        return "Delete";
    }

    /**
     * The menu entry; it asks for confirmation, hence the ellipsis.
     */
    public static String getTitle() {
        return DialogStrings.appendEllipsis(getName());
    }

    public static String getDescription() {
        return "Delete the selected files from the disk";
    }
}
