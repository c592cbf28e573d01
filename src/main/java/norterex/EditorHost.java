package norterex;

/**
 * An editor host.
 */
public interface EditorHost {
}
