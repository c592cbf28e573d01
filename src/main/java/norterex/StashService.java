package norterex;

/**
 * Stash service.
 */
public interface StashService {
}
