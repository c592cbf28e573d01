/*
 * Fixed titles shared by the branch and tag dialogs and their button labels.
 */
package norterex;

public final class DialogTitles {
    public static String branchTitle() {
        return "Add Branch";
    }

    public static String tagTitle() {
        return "Add Tag";
    }
}
