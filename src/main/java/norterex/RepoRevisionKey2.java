package norterex;

/**
 * Repo revision key.
 */
public class RepoRevisionKey2 {
}
