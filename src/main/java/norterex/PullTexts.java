/*
 * Fixed English labels for the pull dialog. pullTitle reuses pullLabel, so the dialog title and
 * the affirmative action name both read Pull.
 */
package norterex;

public class PullTexts {
    public static String repositoryLabel() {
        return "Repository";
    }

    public static String updateBranchHeadLabel() {
        return "Update to new branch head";
    }

    public static String pullLabel() {
        return "Pull";
    }

    public static String pullTitle() {
        return pullLabel();
    }

    public static String mergeHeadsLabel() {
        return "Merge new heads, if necessary";
    }

    public static String rebaseHeadLabel() {
        return "Rebase onto new head";
    }
}
