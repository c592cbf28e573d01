package norterex;

/**
 * The operating system family the application runs on.
 */
public enum OsKind {
    windows, osx, linux, other
}
