package norterex;

/**
 * Status icons.
 */
public interface StatusIcons {
}
