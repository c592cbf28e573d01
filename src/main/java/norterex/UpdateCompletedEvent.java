package norterex;

/**
 * Update completed event.
 */
public interface UpdateCompletedEvent {
}
