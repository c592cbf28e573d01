package norterex;

/**
 * Rule.
 */
public class Rule {
}
