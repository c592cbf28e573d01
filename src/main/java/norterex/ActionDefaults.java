package norterex;

/**
 * An action defaults, as used by RepositoryAction.
 */
public class ActionDefaults {
}
