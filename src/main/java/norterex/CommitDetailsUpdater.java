package norterex;

/**
 * A commit details updater.
 */
public class CommitDetailsUpdater {
}
