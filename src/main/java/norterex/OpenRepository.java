package norterex;

/**
 * Open repository.
 */
public class OpenRepository {
}
