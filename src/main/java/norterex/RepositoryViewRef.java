package norterex;

/**
 * Repository view ref.
 */
public class RepositoryViewRef {
}
