package norterex;

/**
 * An entry event.
 */
public interface EntryEvent {
}
