package norterex;

/**
 * An action environment, as used by RebaseOperation.
 */
public class ActionEnvironment {
}
