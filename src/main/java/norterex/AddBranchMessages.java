/*
 * Supplies the fixed English texts of the add-branch dialog as static methods. The title, the
 * overwrite prompt and the cancel hint are built from their arguments or from the shared cancel
 * label.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

public final class AddBranchMessages {
    public static String getAddBranchTitle(@Nullable TextSource2 commit) {
        // A null commit yields the HEAD wording; otherwise the commit is shortened by
        // ShortSha.shortenSource.
        return commit != null ? "Add branch at commit " + ShortSha.shortenSource(commit) : "Add branch at current HEAD commit";
    }

    public static String getBranchNameHint() {
        return "Enter the name of the local branch to create.";
    }

    public static String getBranchLabel() {
        return "Branch";
    }

    public static String getAddBranchLabel() {
        return "Add Branch";
    }

    public static String getAddAndCheckoutLabel() {
        return "Add Branch & Checkout";
    }

    public static String getBranchNameDescription() {
        return "Enter the name of the local branch.";
    }

    public static String getOverwriteMessage(String branchName) {
        return "The branch '" + branchName + "' already exists. Do you want to overwrite it?";
    }

    public static String getChooseDifferentNameHint() {
        return "Click '" + DialogStrings.getCancel() + "' to choose a different branch name.";
    }

    public static String getOverwriteLabel() {
        return "Overwrite";
    }
}
