/*
 * Fixed set of issue types with tracker IDs, plus an UNKNOWN type with no ID that fromId returns
 * when nothing matches.
 */
package norterex;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class JiraIssueType {
  public static final JiraIssueType BUG = new JiraIssueType("bug", "1");
  public static final JiraIssueType NEW_FEATURE = new JiraIssueType("new-feature", "2");
  public static final JiraIssueType TASK = new JiraIssueType("task", "3");
  public static final JiraIssueType IMPROVEMENT = new JiraIssueType("improvement", "4");
  public static final JiraIssueType UNKNOWN = new JiraIssueType("unknown", null);
  public static final List ALL;
  private final String name;
  private final String id;

  public static JiraIssueType fromId(String id) {
    for (JiraIssueType type : (List<JiraIssueType>) ALL) {
      // Types with a null ID are skipped, so UNKNOWN is never matched by ID, e.g. "3" gives TASK
      // while "7" or null gives UNKNOWN.
      if (type.id != null && type.id.equals(id)) {
        return type;
      }
    }

    return UNKNOWN;
  }

  public JiraIssueType(String name, String id) {
    this.name = name;
    this.id = id;
  }

  @Override
  public String toString() {
    return this.name;
  }

  static {
    // Built in a static block after the constants, so every entry is already set when the list is
    // made.
    ALL = Collections.unmodifiableList(Arrays.asList(BUG, NEW_FEATURE, TASK, IMPROVEMENT, UNKNOWN));
  }
}
