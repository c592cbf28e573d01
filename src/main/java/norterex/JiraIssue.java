/*
 * Immutable value for one issue: key, summary, optional description and fix version, type,
 * components and labels.
 */
package norterex;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JiraIssue {
  private final String key;
  private final String summary;
  private final String description;
  private final JiraIssueType issueType;

  private final String fixVersion;
  private final List components;
  private final List labels;

  public JiraIssue(@NotNull String key, @NotNull String summary, @Nullable String description, @NotNull JiraIssueType issueType, @Nullable String fixVersion, @NotNull List components, @NotNull List labels) {
    this.key = key;
    this.summary = summary;
    this.description = description;
    this.issueType = issueType;
    this.fixVersion = fixVersion;
    // The lists are stored as given, not copied.
    this.components = components;
    this.labels = labels;
  }

  @NotNull
  public String getKey() {
    return this.key;
  }

  @NotNull
  public String getSummary() {
    return this.summary;
  }

  @Nullable
  public String getDescription() {
    return this.description;
  }

  @NotNull
  public List getComponents() {
    // Read-only view of the stored list, so changes made through the list passed to the
    // constructor still show here.
    return Collections.unmodifiableList(this.components);
  }

  @NotNull
  public List getLabels() {
    return Collections.unmodifiableList(this.labels);
  }

  @Nullable
  public String getFixVersion() {
    return this.fixVersion;
  }
}
