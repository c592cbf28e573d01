package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The pull requests found among the entries of a review database, with their replies.
 */
public class PullRequestRepository {
  @NotNull
  private final List<RepoHandle> pullRequests;

  private PullRequestRepository(@NotNull List<RepoHandle> pullRequests) {
    this.pullRequests = pullRequests;
  }

  /**
   * Entries that parse as pull request data become pull requests, one per change id; entries on
   * the note of a pull request become its replies, and all others are left out. The refs
   * (RefTarget) tell where the source branches stand.
   */
  @NotNull
  public static PullRequestRepository create(@NotNull Collection entries, @Nullable PersonInfo user,
      @NotNull Collection refs, @NotNull GitRepositoryHandle repo) {
    Map<ChangeId, List<ChangeEntry>> versions = new LinkedHashMap<>();
    for (ChangeEntry entry : (Collection<ChangeEntry>) entries) {
      if (PullRequestData.parse(entry) != null) {
        versions.computeIfAbsent(entry.getChangeId(), id -> new ArrayList<>()).add(entry);
      }
    }
    Map<BranchName, TextSource2> branchHeads = new HashMap<>();
    for (RefTarget ref : (Collection<RefTarget>) refs) {
      branchHeads.put(ref.getRef(), ref.getCommitId());
    }
    Map<ChangeId, RepoHandle> handles = new LinkedHashMap<>();
    for (List<ChangeEntry> list : versions.values()) {
      // Of diverged versions, the one changed last is read first.
      list.sort((e1, e2) -> lastChange(e2).compareTo(lastChange(e1)));
      RepoHandle handle = new RepoHandle(list, user, branchHeads, repo);
      handles.put(handle.getChangeId(), handle);
    }
    for (ChangeEntry entry : (Collection<ChangeEntry>) entries) {
      ChangeId noteId = entry.getSource().getNoteId();
      RepoHandle handle = noteId != null ? handles.get(noteId) : null;
      if (handle != null) {
        handle.addReply(entry);
      }
    }
    return new PullRequestRepository(new ArrayList<>(handles.values()));
  }

  /**
   * Maps each head to the source commit it was made for: the second parent of its pull request
   * commit. Heads not in the repository, and commits that are no such pull request commit (of the
   * given pull request, if one is given), are left out.
   */
  @NotNull
  public static List<TextSource2> resolve(@NotNull List<TextSource2> heads, @NotNull GitRepositoryHandle repo, @Nullable ChangeId changeId) {
    List<TextSource2> result = new ArrayList<>();
    for (TextSource2 head : heads) {
      GitCommitInfo info = head != null ? repo.findCommitInfo(head) : null;
      if (info == null || info.getParents().size() != 2) {
        continue;
      }
      if (changeId != null && !info.getTrimmedMessage().equals("Pull Request " + changeId.getKey())) {
        continue;
      }
      result.add(info.getParents().get(1));
    }
    return result;
  }

  /** Returns the pull requests, the closed ones only when asked for. */
  @NotNull
  public List<RepoHandle> getPullRequests(boolean includeClosed) {
    List<RepoHandle> result = new ArrayList<>();
    for (RepoHandle pr : pullRequests) {
      if (includeClosed || !pr.isClosed()) {
        result.add(pr);
      }
    }
    return result;
  }

  @Nullable
  public RepoHandle find(@NotNull ChangeId changeId, boolean includeClosed) {
    for (RepoHandle pr : getPullRequests(includeClosed)) {
      if (pr.getChangeId().equals(changeId)) {
        return pr;
      }
    }
    return null;
  }

  /** Returns the open pull request from the source to the target branch, if there is one. */
  @Nullable
  public RepoHandle findByBranches(@NotNull BranchName source, @NotNull BranchName target) {
    for (RepoHandle pr : getPullRequests(false)) {
      if (pr.getSourceBranch().equals(source) && pr.getTargetBranch().equals(target)) {
        return pr;
      }
    }
    return null;
  }

  @NotNull
  private static Date lastChange(@NotNull ChangeEntry entry) {
    PullRequestData data = PullRequestData.require(entry);
    PersonInfo updated = data.getUpdated();
    return (updated != null ? updated : data.getCreated()).getWhen();
  }
}
