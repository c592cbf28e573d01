package norterex;

/**
 * The kinds of file changes.
 */
public enum FileChanges {
    DRAFT,
    PUBLIC,
    SECRET
}
