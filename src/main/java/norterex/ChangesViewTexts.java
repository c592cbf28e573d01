package norterex;

/**
 * User-facing texts of the Changes menu of the preview.
 */
public class ChangesViewTexts extends BaseStrings {

    public static String revertName() {
        return "Undo Change";
    }

    public static String revertDescription() {
        return "Undo the selected change in the previewed file.";
    }
}
