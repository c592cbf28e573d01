package norterex;

/**
 * An entry of a file's log: a commit with its trees, parents, author, committer and message.
 */
public class LogEntry3 {
}
