package norterex;

/**
 * An editor setup.
 */
public interface EditorSetup {
}
