package norterex;

/**
 * Repository toolbar items.
 */
public class RepositoryToolbarItems {
}
