/*
 * How one tracked path differs between a commit and its parent.
 */
package norterex;

enum ChangeType4 {
    CHANGE,
    ADDITION,
    DELETION
}
