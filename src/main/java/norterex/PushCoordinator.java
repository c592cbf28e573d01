package norterex;

/**
 * Push coordinator.
 */
public class PushCoordinator {
}
