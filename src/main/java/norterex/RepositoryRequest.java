package norterex;

/**
 * Repository request.
 */
public class RepositoryRequest {
}
