package norterex;

/**
 * Repository layout.
 */
public class RepositoryLayout {
}
