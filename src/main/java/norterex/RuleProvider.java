package norterex;

/**
 * Provides rules.
 */
public interface RuleProvider {
}
