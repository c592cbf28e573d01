package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One pull request of the local review database: the entries that hold its versions, the replies
 * given on it, and how its branches stand in the repository. Built by PullRequestRepository.
 */
public class RepoHandle implements ResetOptions {
  @NotNull
  private final ChangeEntry entry;
  @NotNull
  private final PullRequestData data;
  @NotNull
  private final List<ChangeEntry> entries;
  private final List<PullRequestEntry> history = new ArrayList<>();
  @NotNull
  private final List<TextSource2> commits;
  @NotNull
  private final List<TextSource2> reachableCommits;
  @Nullable
  private final PersonInfo user;
  @Nullable
  private final TextSource2 branchHead;
  @Nullable
  private final Date headTime;

  /**
   * The first of the entries is the version the pull request is read from; the others are
   * diverged versions of it. Branch heads map each branch of the repository to its commit.
   */
  RepoHandle(@NotNull List<ChangeEntry> entries, @Nullable PersonInfo user,
      @NotNull Map<BranchName, TextSource2> branchHeads, @NotNull GitRepositoryHandle repo) {
    this.entries = Collections.unmodifiableList(entries);
    this.entry = entries.get(0);
    this.data = PullRequestData.require(entry);
    this.user = user;
    this.commits = PullRequestRepository.resolve(data.getHeads(), repo, entry.getChangeId());
    this.reachableCommits = PullRequestRepository.resolve(data.getReachableHeads(), repo, entry.getChangeId());
    this.branchHead = branchHeads.get(getSourceBranch());
    GitCommitInfo head = repo.findCommitInfo(data.getSourceHead());
    this.headTime = head != null ? head.getCommitterDate() : null;
  }

  void addReply(@NotNull ChangeEntry reply) {
    // Entries that are no review replies are left out.
    PullRequestEntry item = PullRequestEntry.of(reply, getHeadCommit());
    if (item != null) {
      history.add(item);
    }
  }

  @NotNull
  public ChangeId getChangeId() {
    return entry.getChangeId();
  }

  /** The entry the pull request is read from. */
  @NotNull
  public ChangeEntry getEntry() {
    return entry;
  }

  /** Every stored version of the pull request; more than one when they have diverged. */
  @NotNull
  public List<ChangeEntry> getEntries() {
    return entries;
  }

  /** The replies and verdicts given on the pull request. */
  @NotNull
  public List<PullRequestEntry> getHistory() {
    return Collections.unmodifiableList(history);
  }

  @NotNull
  public List<TextSource2> getHeads() {
    return data.getHeads();
  }

  @NotNull
  public List<TextSource2> getReachableHeads() {
    return data.getReachableHeads();
  }

  /** The source commits the heads stand for, newest first. */
  @NotNull
  public List<TextSource2> getCommits() {
    return commits;
  }

  /** The source commits the reachable heads stand for. */
  @NotNull
  public List<TextSource2> getReachableCommits() {
    return reachableCommits;
  }

  /** The head of the source branch when the pull request was last written. */
  @NotNull
  public TextSource2 getHeadCommit() {
    return data.getSourceHead();
  }

  /** The commit time of the head, or null while that commit is not in the repository. */
  @Nullable
  public Date getHeadTime() {
    return headTime;
  }

  /** The head of the target branch when the pull request was created. */
  @NotNull
  public TextSource2 getTargetCommit() {
    return data.getTargetHead();
  }

  @NotNull
  public BranchName getSourceBranch() {
    return Assertions.checkNotNull(entry.getSource().getRef());
  }

  @NotNull
  public BranchName getTargetBranch() {
    return data.getTarget();
  }

  @NotNull
  public PersonInfo getAuthor() {
    return data.getCreated();
  }

  @Nullable
  public PersonInfo getLastUpdatedBy() {
    return data.getUpdated();
  }

  @NotNull
  public List<String> getAssignees() {
    return data.getAssignees();
  }

  public boolean isClosed() {
    return data.isClosed();
  }

  /** True when the source branch is not in the repository. */
  public boolean isMissing() {
    return branchHead == null;
  }

  /** True when the source branch has moved on since the pull request was last written. */
  public boolean isOutdated() {
    return branchHead != null && !branchHead.equals(getHeadCommit());
  }

  public boolean isOwn() {
    return user != null && Objects.equals(user.getEmail(), getAuthor().getEmail());
  }

  public boolean isReviewRequested() {
    return user != null && getAssignees().contains(user.getEmail());
  }

  /** True when someone approved the current head. */
  public boolean isApproved() {
    for (PullRequestEntry reply : history) {
      if (!reply.isHeadChanged() && reply.getStatus() == ReviewState.APPROVED) {
        return true;
      }
    }
    return false;
  }

  /** True when the current user has not replied on the current head yet. */
  public boolean hasNewActivity() {
    if (user == null) {
      return false;
    }
    for (PullRequestEntry reply : history) {
      if (!reply.isHeadChanged() && Objects.equals(user.getEmail(), reply.getRepositoryRef().getEmail())) {
        return false;
      }
    }
    return true;
  }

  // The header of the pull request is styled like its replies in ReviewCommentState.

  @Override
  public boolean isMerge() {
    return false;
  }

  @Override
  public boolean isKeepIndex() {
    return false;
  }

  @Override
  public boolean isSoft() {
    return entry.getParents() != null;
  }

  @Override
  public boolean isHard() {
    return entry.getFlags() != null;
  }
}
