package norterex;

/**
 * Update callbacks.
 */
public class UpdateCallbacks {
}
