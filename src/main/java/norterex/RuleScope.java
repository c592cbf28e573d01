/*
 * Tags an IgnoreRules with the scope its patterns came from.
 */
package norterex;

public enum RuleScope {

    GLOBAL,
    EXCLUDE,
    LOCAL
}
