package norterex;

/**
 * An action rules, as used by ActionRegistrar.
 */
public class ActionRules {
}
