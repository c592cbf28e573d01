package norterex;

/**
 * An editor log.
 */
public interface EditorLog {
}
