/*
 * Push state of a log row. LogCommitRow.isPublished is true only for pushed.
 */
package norterex;

public enum RowKind {
    pushable, pushed, unknown
}
