/*
 * Produces the property rules to use for a given rule set.
 */
package norterex;

import java.util.List;

public abstract interface PropertyRuleSource
{
  public abstract List<PropertyRule> getRules(PropertyRuleSet ruleSet);
}
