/*
 * Kinds of repository ref: heads, open and closed branches, global and local tags, and bookmarks.
 */
package norterex;

public enum RefType {
    head,
    branch,
    branch_closed,
    tag_global,
    tag_local,
    bookmark
}
