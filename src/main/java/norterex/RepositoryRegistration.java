package norterex;

/**
 * Repository registration.
 */
public class RepositoryRegistration {
}
