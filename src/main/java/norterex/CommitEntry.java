package norterex;

/**
 * A commit entry.
 */
public interface CommitEntry extends EditableCommit, CommitInfo4 {
}
