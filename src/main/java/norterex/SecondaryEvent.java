package norterex;

/**
 * Secondary event.
 */
public interface SecondaryEvent {
}
