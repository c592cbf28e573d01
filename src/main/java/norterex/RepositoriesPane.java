package norterex;

/**
 * Repositories pane.
 */
public class RepositoriesPane {
}
