/*
 * Fixed English strings for managing remotes and for fetching. The localized methods give short
 * verbs with the dialog ellipsis, while the matching name methods give full titles such as Add
 * Remote Repository.
 */
package norterex;

/**
 * Texts used for managing remote repository/repositories.
 */
public final class RemoteTexts {

    public static String localizedAddName() {
        return DialogStrings.appendEllipsis("Add");
    }

    public static String addName() {
        return "Add Remote Repository";
    }

    public static String localizedDeleteName() {
        return DialogStrings.appendEllipsis("Delete");
    }

    public static String deleteName() {
        return "Delete Remote Repository";
    }

    public static String localizedRenameName() {
        return DialogStrings.appendEllipsis("Rename");
    }

    public static String renameName() {
        return "Rename Remote Repository";
    }

    public static String localizedPropertiesName() {
        return DialogStrings.appendEllipsis("Properties");
    }

    public static String fetchName() {
        return "Fetch";
    }

    /**
     * fetchTitle and fetchName return the same text but are separate methods, so each can change
     * alone.
     */
    public static String fetchTitle() {
        return "Fetch";
    }

    public static String fetchDescription() {
        return "Fetch commits from all remote repositories.";
    }

    /**
     * The only localized method here that is built on another method, fetchMoreName.
     */
    public static String localizedFetchMoreName() {
        return DialogStrings.appendEllipsis(fetchMoreName());
    }

    public static String fetchMoreName() {
        return "Fetch More";
    }

    public static String localizedSetDepthName() {
        return DialogStrings.appendEllipsis("Set Depth");
    }
}
