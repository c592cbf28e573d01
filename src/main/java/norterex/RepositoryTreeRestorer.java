package norterex;

/**
 * Repository tree restorer.
 */
public class RepositoryTreeRestorer {
}
