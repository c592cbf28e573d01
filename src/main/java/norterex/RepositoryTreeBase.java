package norterex;

/**
 * Repository tree base.
 */
public class RepositoryTreeBase {
}
