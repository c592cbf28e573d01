package norterex;

/**
 * A bookmark info, as used by BookmarkNode, BranchList, ConfiguredRequestFactory and others.
 */
public class BookmarkInfo {
}
