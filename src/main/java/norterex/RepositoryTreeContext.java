package norterex;

/**
 * Repository tree context.
 */
public class RepositoryTreeContext {
}
