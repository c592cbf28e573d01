package norterex;

/**
 * Remote repository.
 */
public class RemoteRepository {
}
