package norterex;

/**
 * Repository folder.
 */
public class RepositoryFolder {
}
