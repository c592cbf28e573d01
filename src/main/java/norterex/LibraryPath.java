package norterex;

/**
 * Where native libraries are looked up.
 */
public final class LibraryPath {
}
