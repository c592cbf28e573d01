package norterex;

/**
 * Runnable task owner.
 */
public class RunnableTaskOwner {
}
