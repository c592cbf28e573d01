package norterex;

/**
 * Tree extension.
 */
public interface TreeExtension {
}
