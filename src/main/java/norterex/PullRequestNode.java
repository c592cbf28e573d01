package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PullRequestNode extends NodeList implements MarkedItem {
  RepoHandle pullRequest;
  private final LinkResolver prefs;

  public PullRequestNode(@NotNull RepoHandle pullRequest, @NotNull LinkResolver prefs) {
    this.pullRequest = pullRequest;
    this.prefs = prefs;
  }

  @Override
  public String name() {
    return "review-pr\u0000" + this.pullRequest.getChangeId().getKey();
  }

  @Override
  public boolean isMerge() {
    return false;
  }

  @Override
  @Nullable
  public String getText() {
    StringBuilder identity = new StringBuilder();
    identity.append(this.getKey());
    identity.append("\u0000");
    identity.append(this.pullRequest.getHeadCommit());
    return identity.toString();
  }

  private String getKey() {
    return this.pullRequest.getChangeId().getKey();
  }

  @Override
  public void render(@NotNull Context context, @NotNull TextAttributes attributes, @NotNull DateFormatSource formatSource) {
    int approved = 0;
    int rejected = 0;
    int pending = 0;
    int headChanged = 0;
    if (this.pullRequest.isClosed()) {
      attributes.appendColored("(closed) ", Themes.info);
    } else {
      for (PullRequestEntry entry : this.pullRequest.getHistory()) {
        if (entry.isHeadChanged()) {
          ++headChanged;
        } else {
          ReviewState status = entry.getStatus();
          approved += status == ReviewState.APPROVED ? 1 : 0;
          rejected += status == ReviewState.REJECTED ? 1 : 0;
          pending += status == ReviewState.NO_SCORE ? 1 : 0;
        }
      }

      if (approved + rejected + pending + headChanged > 0) {
        attributes.setLinkData("(");
        boolean hasPrevious = false;
        if (approved > 0) {
          attributes.appendColored("+" + approved, Themes.approved);
          hasPrevious = true;
        }

        if (rejected > 0) {
          if (hasPrevious) {
            attributes.setLinkData(" ");
          }

          hasPrevious = true;
          attributes.appendColored("-" + rejected, Themes.rejected);
        }

        if (pending > 0) {
          if (hasPrevious) {
            attributes.setLinkData(" ");
          }

          hasPrevious = true;
          attributes.setLinkData("~" + pending);
        }

        if (headChanged > 0) {
          if (hasPrevious) {
            attributes.setLinkData(" ");
          }

          attributes.appendColored("?" + headChanged, Themes.info);
        }

        attributes.setLinkData(") ");
      }

      if (this.pullRequest.isMissing()) {
        attributes.appendColored("(missing) ", Themes.error);
      } else if (this.pullRequest.isOutdated()) {
        attributes.appendColored("(outdated) ", Themes.warning);
      }
    }

    ResetExecutor.applyReset(new PullRequestNodeHeader(this), new ReviewIntegrateOptionsAdapter(this.pullRequest), attributes);
  }

  @Override
  public void renderEnd(@NotNull Context context, @NotNull TextAttributes attributes, @NotNull DateFormatSource formatSource) {
    attributes.setLinkData("Pull from ");
    attributes.setText(this.pullRequest.getSourceBranch().getTitle());
    attributes.setLinkData(" to ");
    attributes.setText(this.pullRequest.getTargetBranch().getTitle());
    attributes.ensureTrailingNewlines(2);
    PersonInfo author = this.pullRequest.getAuthor();
    attributes.setText("Author: ");
    attributes.setLinkData(author.getName());
    attributes.ensureTrailingNewlines(1);
    attributes.setText("Date: ");
    attributes.setLinkData(formatSource.getOptions().getDateTimeFormat().format(author.getWhen()));
    PersonInfo lastUpdatedBy = this.pullRequest.getLastUpdatedBy();
    if (lastUpdatedBy != null) {
      attributes.ensureTrailingNewlines(2);
      attributes.setText("Last Updated By: ");
      attributes.setLinkData(lastUpdatedBy.getName());
      attributes.ensureTrailingNewlines(1);
      attributes.setText("On: ");
      attributes.setLinkData(formatSource.getOptions().getDateTimeFormat().format(lastUpdatedBy.getWhen()));
    }

    attributes.ensureTrailingNewlines(2);
    MarkdownConverter.render(this.pullRequest.getEntry().getFile().getContent(), attributes, this.prefs);
  }

  @Override
  public long timestamp() {
    return this.pullRequest.getAuthor().getWhen().getTime();
  }

  @NotNull
  public RepoHandle getPullRequest() {
    return this.pullRequest;
  }

  public void setPullRequest(@NotNull RepoHandle pullRequest) {
    this.pullRequest = pullRequest;
  }
}
