package norterex;

/**
 * Runs "git grep" in a repository.
 */
public class GrepCommand {
}
