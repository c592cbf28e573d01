package norterex;

/**
 * User-facing texts of the conflict solver's take and layout commands. The layout texts name the
 * side panes by their role (ours, theirs) when {@code functional} is set, else by their position
 * (left, right).
 */
public final class MergeActionTexts {

    private MergeActionTexts() {
    }

    public static String getTakeLeftName() {
        return "Take Left";
    }

    public static String getTakeLeftLabel() {
        return "Take Left";
    }

    public static String getTakeLeftDescription() {
        return "Take the left block into the merged file.";
    }

    public static String getTakeRightName() {
        return "Take Right";
    }

    public static String getTakeRightLabel() {
        return "Take Right";
    }

    public static String getTakeRightDescription() {
        return "Take the right block into the merged file.";
    }

    public static String getTakeLeftRightName() {
        return "Take Left, then Right";
    }

    public static String getTakeLeftRightLabel() {
        return "Left, Right";
    }

    public static String getTakeLeftRightDescription() {
        return "Take the left block followed by the right block into the merged file.";
    }

    public static String getTakeRightLeftName() {
        return "Take Right, then Left";
    }

    public static String getTakeRightLeftLabel() {
        return "Right, Left";
    }

    public static String getTakeRightLeftDescription() {
        return "Take the right block followed by the left block into the merged file.";
    }

    public static String getLayoutAllName() {
        return "All";
    }

    public static String getLayoutAllDescription(boolean functional) {
        return "Show the " + left(functional) + ", " + right(functional) + " and merged file content.";
    }

    public static String getLayoutLeftMergeName(boolean functional) {
        return capitalize(left(functional)) + " + Merged";
    }

    public static String getLayoutLeftMergeLabel(boolean functional) {
        return capitalize(left(functional)) + " + Merged";
    }

    public static String getLayoutLeftMergeDescription(boolean functional) {
        return "Show the " + left(functional) + " and merged file content.";
    }

    public static String getLayoutRightMergeName(boolean functional) {
        return capitalize(right(functional)) + " + Merged";
    }

    public static String getLayoutRightMergeLabel(boolean functional) {
        return capitalize(right(functional)) + " + Merged";
    }

    public static String getLayoutRightMergeDescription(boolean functional) {
        return "Show the " + right(functional) + " and merged file content.";
    }

    public static String getLayoutLeftRightAboveMergeName(boolean functional) {
        return capitalize(left(functional)) + " + " + capitalize(right(functional)) + " Above Merged";
    }

    public static String getLayoutLeftRightAboveMergeLabel(boolean functional) {
        return "Merged Below";
    }

    public static String getLayoutLeftRightAboveMergeDescription(boolean functional) {
        return "Show the " + left(functional) + " and " + right(functional) + " file content above the merged file content.";
    }

    private static String left(boolean functional) {
        return functional ? "ours" : "left";
    }

    private static String right(boolean functional) {
        return functional ? "theirs" : "right";
    }

    private static String capitalize(String word) {
        return Character.toUpperCase(word.charAt(0)) + word.substring(1);
    }
}
