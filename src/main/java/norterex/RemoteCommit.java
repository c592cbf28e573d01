package norterex;

/**
 * Remote commit.
 */
public class RemoteCommit {
}
