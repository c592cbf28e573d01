/*
 * A PropertyProvider that overlays rule-based properties on a node's own properties. Rules are
 * kept in insertion order, and every rule whose pattern matches the path sets its name to its
 * value.
 */
package norterex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.tmatesoft.svn.core.SVNPropertyValue;

public class PropertyRuleSet
  implements PropertyProvider
{
  /**
   * EMPTY has no rules, so it returns each node's properties as they are.
   */
  public static final PropertyRuleSet EMPTY = new PropertyRuleSet();
  public static final PropertyRuleSet NATIVE_EOL = new PropertyRuleSet();
  private final List<PropertyRule> rules = new ArrayList<PropertyRule>();

  @Override
  @NotNull
  public Map<String, SVNPropertyValue> getProperties(@NotNull final GitSvnRepository repository, @NotNull final String path, @NotNull final GitTreeEntry node)
  {
    // Without rules, the node's map is returned directly and nothing is copied.
    if (this.rules.size() == 0) {
      final Map<String, SVNPropertyValue> map = node.getChildren();
      return map;
    }

    final Map<String, SVNPropertyValue> map = new HashMap<String, SVNPropertyValue>();
    map.putAll(node.getChildren());
    // Rules are applied in the order they were added, so a later matching rule overrides an
    // earlier one that sets the same name.
    for (final PropertyRule rule : this.rules) {
      if (rule.getPattern().matches(path)) {
        map.put(rule.getName(), rule.getValue());
      }
    }
    return map;
  }

  @NotNull
  public List<PropertyRule> getRules() {
    // This returns the live list, so changes made by a caller alter this rule set.
    final List<PropertyRule> rules = this.rules;
    return rules;
  }

  public void addRule(@NotNull final PathPattern2 pattern, @NotNull final String name, @Nullable final SVNPropertyValue value) {
    this.rules.add(new PropertyRule(pattern, name, value));
  }

  static {
    // Pattern "*" is meant to give every path svn:eol-style set to native.
    NATIVE_EOL.addRule(new PathPattern2("*"), "svn:eol-style", SVNPropertyValue.create("native"));
  }
}
