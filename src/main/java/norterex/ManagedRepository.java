package norterex;

/**
 * GMDOC ManagedRepository.
 */
public interface ManagedRepository {
}
