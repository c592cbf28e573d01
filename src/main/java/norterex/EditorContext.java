package norterex;

/**
 * An editor context.
 */
public interface EditorContext {
}
