/*
 * Fixed English strings of the sync command, its fallback description and its titles.
 */
package norterex;

/**
 * Texts used for commit synchronization: pulling remote changes and pushing local commits.
 */
public final class SyncTexts {

    /**
     * Built from synchronizeName, not syncName, so it reads Synchronize with the dialog ellipsis
     * rather than Sync.
     */
    public static String localizedSyncName() {
        return DialogStrings.appendEllipsis(synchronizeName());
    }

    public static String syncName() {
        return "Sync";
    }

    public static String syncDescription() {
        return "Push local commits of the current branch and pull remote changes.";
    }

    public static String syncFallbackDescription() {
        return "Pull possible remote changes and push local commits if the merge or rebase produced no conflict.";
    }

    public static String synchronizeName() {
        return "Synchronize";
    }

    public static String synchronizeTitle() {
        return "Synchronize";
    }
}
