/*
 * Fixed English strings of the revert command, which undoes a commit's changes. name returns
 * rawName and localizedName adds the dialog ellipsis to it, so both follow rawName.
 */
package norterex;

public class RevertTexts {

    public static String localizedName() {
        return DialogStrings.appendEllipsis(rawName());
    }

    public static String name() {
        return rawName();
    }

    public static String description() {
        return "Undo the changes of an existing commit by \"reverse\" merging it.";
    }

    public static String rawName() {
        return "Revert";
    }

    public static String menuName() {
        return "Revert";
    }

    public static String revertAndCommitName() {
        return "Revert & Commit";
    }

    public static String actionName() {
        return "Revert";
    }

    public static String selectionHint() {
        return "Select the commit(s) whose changes you want to undo.";
    }

}
