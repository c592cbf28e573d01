package norterex;

/**
 * Repo context.
 */
public class RepoContext2 {
}
