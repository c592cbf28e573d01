package norterex;

/**
 * A branch ref, as used by AncestorCollector, AuthorColumn, BookmarkNode and others.
 */
public class BranchRef {
}
