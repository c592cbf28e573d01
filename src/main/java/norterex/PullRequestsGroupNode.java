/*
 * Tree group heading for pull request nodes. The number of pull requests arrives through
 * setPosition and is kept in count. render draws a bold heading, adding an orange marker and
 * "assigned/count" when any listed pull request is review-requested. renderEnd writes a summary
 * sentence. The assigned figure is recomputed on every render by scanning the context's nodes.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PullRequestsGroupNode implements GroupItem {
  private int count;

  @Override
  public String name() {
    return "Pull Requests";
  }

  @Override
  public int count() {
    return BranchTreeBuilder.PLUGINS_INDEX + 1;
  }

  @Override
  public SortOrder sortOrder() {
    return SortOrder.AS_IS;
  }

  @Override
  public void render(@NotNull Context context, @NotNull TextAttributes attributes, @NotNull DateFormatSource formatSource) {
    int assigned = countAssigned(context);
    if (assigned > 0) {
      attributes.appendColored("(!) ", new ColorSpec(RgbColor.ORANGE));
    }

    attributes.setBold(true);
    attributes.setLinkData("Pull Requests");
    attributes.setBold(false);
    // Example: a count of 5 with 2 review-requested nodes renders "(!) Pull Requests (2/5)"; with
    // none it renders "Pull Requests (5)"; a count of 0 shows no bracket at all.
    if (this.count > 0) {
      attributes.setLinkData(" (");
      if (assigned > 0) {
        attributes.appendColored(String.valueOf(assigned), Themes.warning);
        attributes.setLinkData("/");
      }

      attributes.setLinkData(String.valueOf(this.count));
      attributes.setLinkData(")");
    }

  }

  @Override
  public void renderEnd(@NotNull Context context, @NotNull TextAttributes attributes, @NotNull DateFormatSource formatSource) {
    // Example: a count of 5 with 2 assigned reads "5 pull requests of which 2 are assigned to
    // you."; with none assigned it ends with ".".
    if (this.count == 0) {
      attributes.setLinkData("No Review pull requests.");
    } else {
      if (this.count > 0) {
        attributes.setLinkData(String.valueOf(this.count));
        attributes.setLinkData(" pull requests");
      }

      int assigned = countAssigned(context);
      if (assigned > 0) {
        attributes.setLinkData(" of which ");
        attributes.appendColored(String.valueOf(assigned), new ColorSpec(RgbColor.ORANGE));
        attributes.setLinkData(" are assigned to you.");
      } else {
        attributes.setLinkData(".");
      }

    }
  }

  @Override
  @Nullable
  public String getText() {
    return "Pull Requests";
  }

  @Override
  public void setPosition(int count) {
    this.count = count;
  }

  /**
   * Counts PullRequestNode entries in the context whose pull request reports isReviewRequested.
   * Other node types are skipped, and an empty node list gives 0.
   */
  private static int countAssigned(Context context) {
    int assigned = 0;

    for (Node3 node : (List<Node3>) context.getNodes()) {
      if (node instanceof PullRequestNode) {
        PullRequestNode prNode = (PullRequestNode)node;
        if (prNode.getPullRequest().isReviewRequested()) {
          ++assigned;
        }
      }
    }

    return assigned;
  }
}
