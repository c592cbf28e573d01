package norterex;

/**
 * Checks cloned repositories for generated files.
 */
public final class CloneGeneratedFiles {
}
