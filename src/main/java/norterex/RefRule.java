package norterex;

/**
 * Ref rule.
 */
public class RefRule {
}
