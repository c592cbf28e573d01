package norterex;

/**
 * Repository record.
 */
public class RepositoryRecord {
}
