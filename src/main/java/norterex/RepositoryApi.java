package norterex;

/**
 * Repository api.
 */
public class RepositoryApi {
}
