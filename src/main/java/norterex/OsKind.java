package norterex;

/**
 * TODO_DOC
 */
public enum OsKind {
    windows, osx, linux, other
}
