package norterex;

/**
 * Default options for calling Git.
 */
public final class GitDefaults {
}
