package norterex;

/**
 * Command that opens a file in the built-in editor for Git.
 */
public class EditorHandler {
}
