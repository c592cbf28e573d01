package norterex;

/**
 * Repository descriptor.
 */
public class RepositoryDescriptor {
}
