/*
 * Supplies the fixed title and prompt text for the backout-a-revision command through two static
 * getters.
 */
package norterex;

public final class BackoutCommandInfo
    extends RevertTexts {

    public static String getName() {
        return "Backout a revision";
    }

    public static String getDescription() {
        return "Select the revision to backout from your working directory.";
    }
}
