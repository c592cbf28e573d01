/*
 * Supplies the fixed English strings of the cherry-pick command: names for menus, buttons and
 * actions, a hint for choosing commits, a warning about unpushed commits and an option label.
 * Several of these methods return the same text, Cherry-Pick.
 */
package norterex;

public class CherryPickTexts {

    /**
     * Adds the dialog ellipsis to rawName, and name returns rawName unchanged, so both follow
     * rawName.
     */
    public static String localizedName() {
        return DialogStrings.appendEllipsis(rawName());
    }

    public static String name() {
        return rawName();
    }

    public static String description() {
        return "Merge changes from other branches.";
    }

    public static String rawName() {
        return "Cherry-Pick";
    }

    public static String menuName() {
        return "Cherry-Pick";
    }

    public static String pickAndCommitName() {
        return "Cherry-Pick & Commit";
    }

    public static String buttonName() {
        return "Cherry-Pick";
    }

    public static String selectionHint() {
        return "Select the individual commits which you want to cherry-pick.";
    }

    public static String pushedWarning() {
        return "At least one of the selected commits has not been pushed yet, hence cherry-pick is only local and won't be translated to SVN (mergeinfo).";
    }

    public static String actionName() {
        return "Cherry-Pick";
    }

    public static String appendSourceShaOption() {
        return "Append source SHA to commit message";
    }
}
