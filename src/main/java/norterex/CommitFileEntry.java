package norterex;

/**
 * A commit file entry.
 */
public interface CommitFileEntry {
}
