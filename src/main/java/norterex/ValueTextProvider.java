/*
 * Text column in a ResolveIssueDialog that shows each IssueInfo row by its key. computeText casts
 * the row and delegates to textOf.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class ValueTextProvider extends TextOrderedColumn {
  final ResolveIssueDialog owner;

  ValueTextProvider(ResolveIssueDialog owner, String name) {
    super(name);
    this.owner = owner;
  }

  @Nullable
  public String textOf(@NotNull IssueInfo issue) {
    if (issue == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    } else {
      return issue.getKey();
    }
  }

  /**
   * A row that is not an IssueInfo throws ClassCastException here; a null key is returned as is.
   */
  @Override
  @Nullable
  public String computeText(@NotNull Object value) {
    if (value == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    } else {
      return this.textOf((IssueInfo)value);
    }
  }
}
