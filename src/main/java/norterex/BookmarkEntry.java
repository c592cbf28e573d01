package norterex;

/**
 * A bookmark entry, as used by RepoSnapshot.
 */
public class BookmarkEntry {
}
