package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One pull request as loaded from a hosting provider: its record, branches, commits, review state
 * and comment entries.
 */
public interface RepoHandle {

  /** Returns the key that identifies the pull request across reloads. */
  @NotNull
  String getId();

  /** Returns the provider's record of the pull request (number, title, author, url). */
  @NotNull
  PullRequestRecord getPullRequest();

  /** Returns the provider's state of the pull request, as text. */
  @NotNull
  String getState();

  /** Returns the ref the changes come from. */
  @NotNull
  RefName getSource();

  /** Returns the ref the changes go to. */
  @NotNull
  RefName getTarget();

  /** Returns the source branch. */
  @NotNull
  RefName getSourceBranch();

  /** Returns the target branch. */
  @NotNull
  RefName getTargetBranch();

  /** Returns the head commit of the source, or null while it is unknown. */
  @Nullable
  CommitReference getHead();

  /** Returns the commit ids (TextSource2) of the source branch. */
  @NotNull
  List getSourceCommits();

  /** Returns the commit ids (TextSource2) of the target branch. */
  @NotNull
  List getTargetCommits();

  /** Returns the commit ids (TextSource2) of this version known in the local repository. */
  @NotNull
  List getLocalCommits();

  /** Returns the commit ids (TextSource2) of this version known only on the remote. */
  @NotNull
  List getRemoteCommits();

  /** Returns the comment entries (PullRequestEntry) of the pull request. */
  @NotNull
  List getEntries();

  /** Returns whether the pull request was merged or declined. */
  boolean isClosed();

  /** Returns whether the pull request counts as resolved for the current user. */
  boolean isResolved();

  /** Returns whether the current user created the pull request. */
  boolean isOwn();

  /** Returns whether the current user's review is requested. */
  boolean isReviewRequested();

  /** Returns whether the pull request has been approved. */
  boolean isApproved();

  /** Returns whether there is activity the current user has not seen yet. */
  boolean hasNewActivity();
}
