/*
 * Holds one path pattern together with a property name and value, for PropertyRuleSet to apply to
 * matching paths.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.tmatesoft.svn.core.SVNPropertyValue;

public class PropertyRule
{
  private final PathPattern2 pattern;
  private final String name;
  private final SVNPropertyValue value;

  public PropertyRule(@NotNull final PathPattern2 pattern, @NotNull final String name, @Nullable final SVNPropertyValue value)
  {
    this.pattern = pattern;
    this.name = name;
    // The value may be null, and PropertyRuleSet stores it as given.
    this.value = value;
  }

  @NotNull
  public PathPattern2 getPattern()
  {
    final PathPattern2 pattern = this.pattern;
    return pattern;
  }

  @NotNull
  public String getName()
  {
    final String name = this.name;
    return name;
  }

  @Nullable
  public SVNPropertyValue getValue()
  {
    return this.value;
  }
}
