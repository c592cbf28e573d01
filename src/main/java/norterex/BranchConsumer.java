package norterex;

/**
 * A branch consumer, as passed to PushController.
 */
public interface BranchConsumer {
}
