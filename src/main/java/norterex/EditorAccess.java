package norterex;

/**
 * An editor access.
 */
public interface EditorAccess {
}
