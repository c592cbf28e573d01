package norterex;

/**
 * Fixed English texts for the pull command. localizedName appends an ellipsis to the raw name.
 */
public class PullTexts2 {

    public static String localizedName() {
        return DialogStrings.appendEllipsis(rawName());
    }

    public static String name() {
        return rawName();
    }

    /**
     * The word "optionally" in this text refers to integrating the fetched commits. Fetching
     * itself always happens.
     */
    public static String description() {
        return "Fetch commits from a remote repository and (optionally) integrate them with possible local commits.";
    }

    public static String rawName() {
        return "Pull";
    }

    public static String fetchFromName() {
        return "Fetch From";
    }

}
