package norterex;

/**
 * A project holding a Git repository.
 */
public class GitProject {
}
