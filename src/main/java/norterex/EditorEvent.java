package norterex;

/**
 * An editor event.
 */
public interface EditorEvent {
}
