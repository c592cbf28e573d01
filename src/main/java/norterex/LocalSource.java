package norterex;

/**
 * A command that works on the local repository only and needs no remote access.
 */
public class LocalSource {
}
