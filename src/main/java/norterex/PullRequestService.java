/*
 * Keeps pull requests, review submissions and inline comments as entries in a ReviewDatabase built
 * on the repository operations, and keeps those entries in step with git branches. Creating or
 * syncing a pull request writes a commit whose parents are the merge base and the source head. It
 * then stores a PullRequestData entry on the source ref and a PullRequestReview entry on that
 * commit that points back to the change id. updateForPush re-syncs every listed request, merges
 * the remote database and pushes entries whose commits pass a target filter. mergePullRequest
 * integrates the branch, moves the target branch and HEAD, and marks every entry closed.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PullRequestService {
  private static final Logger2 LOG = LoggerFactory.getLogger("norterex.review");

  @NotNull
  private final RepoOperations repository;
  @NotNull
  private final ReviewDatabase reviewDatabase;

  public PullRequestService(@NotNull ClientEnvironment environment) {
    this(new RepositoryDelegate(environment));
  }

  public PullRequestService(@NotNull RepoOperations repository) {
    this.repository = repository;
    this.reviewDatabase = new ReviewDatabase(repository);
  }

  public void setWatching(boolean watching) {
    // The build number is turned into a string and passed along with the watching flag.
    reviewDatabase.initialize(String.valueOf(BuildInfo5.getInstance().getBuildNumber()), watching);
  }

  public ChangeEntry createReview(@NotNull TextSource2 commit, @Nullable UnixPath path,
      @Nullable Integer position, @NotNull String text, @NotNull PersonInfo author) throws NorteRexException {
    // The comment is dated with the commit's committer date rather than the current time; position
    // may be null for a file-level or commit-level comment.
    InlineComment comment = InlineComment.createFromDate(repository.getContext().getCommitInfo(commit).getCommitterDate());
    comment.setCreated(author);
    comment.setPosition(position);
    return reviewDatabase.addReview(CommitTarget.ofCommit(commit), path, text, comment.toMap());
  }

  @NotNull
  public PullRequestRepository listPullRequests() {
    Collection<ChangeEntry> entries = reviewDatabase.findLocalReviews(Collections.emptySet(), null, null, Collections.emptySet(), null);
    GitRepositoryHandle repo = repository.getContext();
    List<RefTarget> branches = new ArrayList<>();
    // The same list is passed for both ref outputs, so every collected ref ends up in one list
    // that is handed to PullRequestRepository.create.
    BranchRefs2.collectRefs(null, branches, branches, repo.getRepository());
    return PullRequestRepository.create(entries, repo.getDefaultIdent(), branches, repo);
  }

  @NotNull
  public ChangeId createPullRequest(@Nullable Describable2 remote, @NotNull BranchName source,
      @NotNull BranchName target, @NotNull String title, @NotNull List<String> reviewers) throws NorteRexException {
    Assertions.check(target.isBranch());
    GitRepositoryHandle repo = repository.getContext();
    PersonInfo author = repo.getDefaultIdent();
    // Without a git identity the method throws before any commit or entry is written.
    if (author == null) {
      throw new NorteRexException("Git username is not configured.",
          "To create a Pull Request, you have to configure 'user.name' and 'user.email'.");
    }
    // A non-branch source is renamed to a local branch with the same title for the stored ref,
    // while the commit is still resolved from the original source.
    BranchName sourceBranch = source.isBranch() ? source : BranchName.branch(source.getTitle());
    // With a remote, the target is looked up as that remote's branch of the same title; the stored
    // PullRequestData still records the plain target.
    BranchName targetBranch = remote != null ? BranchName.remoteBranch(remote.getDescription(), target.getTitle()) : target;
    TextSource2 sourceCommit = repo.resolve(source);
    TextSource2 targetHead = repo.resolve(targetBranch);
    // The id is generated first so that the merge commit's message and the database entry carry
    // the same key.
    ChangeId changeId = ChangeId.generate();
    TextSource2 targetCommit = createMergeCommit(changeId, source, targetBranch, repo, author);
    PullRequestData review = PullRequestData.create(target, targetCommit, targetHead, sourceCommit, author);
    review.addAssignees(reviewers);
    // The main entry is added first because the second entry, stored on the merge commit, needs
    // its change id to link back.
    ChangeEntry createdDb = reviewDatabase.addReviewWithId(changeId, CommitTarget.ofRef(sourceBranch, sourceCommit),
        null, title, review.toProperties());
    reviewDatabase.addReview(CommitTarget.ofCommit(Assertions.checkNotNull(targetCommit)), null, title,
        PullRequestReview.of(createdDb.getChangeId()).toMap());
    return changeId;
  }

  public boolean updatePullRequests() throws NorteRexException {
    if (!isLoaded()) {
      // Returns false without syncing when the database cannot be read.
      return false;
    }
    boolean changed = false;
    for (RepoHandle pr : listPullRequests().getPullRequests(false)) {
      // The |= keeps the loop going, so every request is synced even after an earlier one reports
      // a change.
      changed |= syncPullRequest(pr);
    }
    return changed;
  }

  @NotNull
  public Set getReviewers() {
    return reviewDatabase.getRemoteIds();
  }

  public void setUser(Describable2 remote) {
    reviewDatabase.adoptRemoteDatabase(remote);
    repository.close();
  }

  @Nullable
  public ReachableSet getCurrentReview() {
    return reviewDatabase.readDatabase();
  }

  public @NotNull RepoOperations getRepository() {
    return repository;
  }

  public boolean updateForPush(@NotNull Describable2 remote, @NotNull CommandListener listener) throws NorteRexException {
    ReachableSet database = reviewDatabase.readDatabase();
    // Only a remote in the database's getExcluded set is handled; for any other remote, or with no
    // database, nothing is synced or pushed.
    if (database == null || !database.getExcluded().contains(new NamedItem(remote.getDescription()))) {
      return false;
    }
    updatePullRequests();
    GitRepositoryHandle repo = repository.getContext();
    Map<TextSource2, TextSource2> commitTargets = new HashMap<>();
    for (RepoHandle handle : listPullRequests().getPullRequests(true)) {
      for (TextSource2 head : (List<TextSource2>) CollectionUtils.concat(handle.getHeads(), handle.getReachableHeads())) {
        List<TextSource2> targets = PullRequestRepository.resolve(Collections.singletonList(head), repo, handle.getChangeId());
        // Each head maps to its single resolved target, or to null when resolution yields zero or
        // several commits.
        commitTargets.put(head, targets.size() == 1 ? targets.get(0) : null);
      }
    }
    reviewDatabase.mergeRemote(remote);
    // A commit that is a known pull-request head passes only when its mapped target is among the
    // targets, and a null mapping never passes. Any other commit passes when it is itself among
    // the targets.
    return reviewDatabase.pushReviews(remote, false, (commit, targets) -> {
        if (commitTargets.containsKey(commit)) {
          TextSource2 itarget = commitTargets.get(commit);
          return itarget != null && targets.contains(itarget);
        } else {
          return targets.contains(commit);
        }
      }, listener);
  }

  public void deletePullRequest(@NotNull RepoHandle pr, String temporaryToken, boolean removeOpcaques) throws NorteRexException {
    // The deletion set starts with the request's own entries and gains every PullRequestReview
    // entry that names this change id.
    Set<ChangeEntry> delete = new HashSet<>();
    delete.addAll(pr.getEntries());
    Set<TextSource2> commits = new HashSet<>();
    for (ChangeEntry review : reviewDatabase.findLocalReviews(null, Collections.emptySet(), Collections.emptySet(), Collections.emptySet(), null)) {
      PullRequestReview info = PullRequestReview.fromInfo(review);
      if (info != null && Objects.equals(info.getPullRequest(), pr.getChangeId())) {
        delete.add(review);
        if (removeOpcaques) {
          GitRepositoryHandle repo = repository.getContext();
          TextSource2 head = Assertions.checkNotNull(review.getSource().getCommit());
          if (!repo.hasCommit(head)) {
            LOG.warn("Commit '" + head + "' referenced by pull request '" + pr.getChangeId() + "' through head '" + review.getChangeId() + "' not present in repository.");
            // A missing head is logged and skipped, so the other linked entries are still deleted.
            continue;
          }
          CommitReachability2 reachability = CommitReachability2.create(repo);
          CommitReachability2.addAllRefs(reachability, repo);
          reachability.addTo(head);
          List<TextSource2> commitsAll = new ArrayList<>();
          // The commits collected for this head, with all refs registered, are added to the set
          // used below to find obsolete comments.
          reachability.collectCommitsAll(null, commitsAll, null, CancelToken.NEVER);
          commits.addAll(commitsAll);
        }
      }
    }
    if (removeOpcaques) {
      LOG.info("Following commits were found to be unreachable after delete pull request '" + pr.getChangeId() + "': " + commits);
      for (ChangeEntry comment : reviewDatabase.findLocalReviews(null, Collections.emptySet(), Collections.emptySet(), Collections.emptySet(), null)) {
        // Only entries that parse as InlineComment are candidates; those attached to a commit in
        // the collected set are deleted with the request.
        if (InlineComment.parse(comment) == null) {
          continue;
        }
        if (commits.contains(comment.getSource().getCommit())) {
          LOG.info("Deleting obsolete comment '" + comment.getChangeId() + "'");
          delete.add(comment);
        }
      }
    }
    // All collected entries are removed in one deleteReviews call.
    reviewDatabase.deleteReviews(delete, temporaryToken.toString());
  }

  @Nullable
  public PullRequestEntry findOwnComment(@NotNull RepoHandle pr) {
    // Own comments are matched by the email of the default identity and by the current head
    // commit, so a comment on an older head is not returned.
    PersonInfo author = repository.getContext().getDefaultIdent();
    String email = author != null ? author.getEmail() : null;
    if (email == null) {
      return null;
    }
    TextSource2 headCommit = pr.getHeadCommit();
    for (PullRequestEntry comment : pr.getHistory()) {
      if (Objects.equals(email, comment.getRepositoryRef().getEmail()) && Objects.equals(headCommit, comment.getHeadCommit())) {
        return comment;
      }
    }
    // Null when no history entry matches or when no email is configured; the first match wins.
    return null;
  }

  public void submitReview(@NotNull RepoHandle review, @Nullable ReviewState result, @Nullable String text) throws NorteRexException {
    PersonInfo author = repository.getContext().getDefaultIdent();
    String email = author != null ? author.getEmail() : null;
    if (email == null) {
      throw new NorteRexException("Could not determine your Git email address.");
    }
    PullRequestEntry own = findOwnComment(review);
    // A previous submission for the same head is deleted first, so repeated submits leave one
    // entry per author and head.
    if (own != null) {
      reviewDatabase.deleteReviews(Collections.singletonList(own.getInfo()), null);
    }
    ReviewSubmission submission = ReviewSubmission.of(author, review.getHeadCommit(), result);
    // The submission is stored against the pull request's note id, and a null text is stored as an
    // empty string.
    reviewDatabase.addReview(CommitTarget.ofNoteId(review.getEntry().getChangeId()), null, TextUtils.nullToEmpty(text),
        submission.toMap());
  }

  public void dumpDatabase() {
    ReviewDatabase typeDb = new ReviewDatabase(repository);
    LOG.info("Review database dump for " + typeDb.getReviewsHead());
    List<ChangeEntry> reviews = new ArrayList<>(typeDb.findLocalReviews(null, null, null, null, null));
    // Entries are sorted by change-id key; compareNullable handles null keys, which a plain
    // comparison could not.
    reviews = CollectionUtils.sortedCopy(reviews, (o1, o2) -> Comparisons.compareNullable(((ChangeEntry) o1).getChangeId().getKey(), ((ChangeEntry) o2).getChangeId().getKey()));
    for (ChangeEntry review : reviews) {
      UnixPath path = review.getRef();
      LOG.info(review.getChangeId() + " " + (path != null ? path : "-") + " " + review.getSource());
      Set<String> retainedIn = review.getFlags();
      if (retainedIn != null && retainedIn.size() > 0) {
        LOG.info("  Retained in: " + retainedIn);
      }
      Set<ChangeId> missingIn = review.getParents();
      if (missingIn != null && missingIn.size() > 0) {
        LOG.info("  Missing in: " + missingIn);
      }
      ManifestFile file = review.getFile();
      List<String> replacedBy = file.getReplaces();
      if (replacedBy.size() > 0) {
        LOG.info("  Replaces: " + replacedBy);
      }
      for (String name : (List<String>) CollectionUtils.naturalSortedCopy(file.getMetadataKeys())) {
        String value = file.getMetadata(name);
        LOG.info("  " + name + ": " + value);
      }
      // Only the first 16 characters of each text are logged.
      LOG.info("  Text: " + TextUtils.safeSubstring(file.getContent(), 0, 16) + "...");
    }
  }

  /**
   * Returns false when the source branch no longer resolves. It gathers the local source head plus
   * each remote's branch of the same title. If the target does not resolve locally, it uses the
   * first remote branch of that title that does.
   */
  private boolean syncPullRequest(@NotNull RepoHandle pr) throws NorteRexException {
    BranchName sourceBranch = pr.getSourceBranch();
    GitRepositoryHandle repo = repository.getContext();
    List<TextSource2> branches = new ArrayList<>();
    TextSource2 point = repo.resolve(sourceBranch);
    if (point == null) {
      return false;
    }
    branches.add(point);
    BranchName remoteTarget = pr.getTargetBranch();
    if (repo.resolve(remoteTarget) == null) {
      remoteTarget = null;
    }
    for (NamedItem remote : (Set<NamedItem>) reviewDatabase.readDatabase().getExcluded()) {
      TextSource2 remoteHead = repo.resolve(BranchName.remoteBranch(remote.getDescription(), sourceBranch.getTitle()));
      if (remoteHead != null && !branches.contains(remoteHead)) {
        branches.add(remoteHead);
      }
      // Once a remote target is found, later remotes no longer replace it.
      if (remoteTarget == null) {
        BranchName candidate = BranchName.remoteBranch(remote.getDescription(), pr.getTargetBranch().getTitle());
        if (repo.resolve(candidate) != null) {
          remoteTarget = candidate;
        }
      }
    }
    if (remoteTarget == null) {
      return false;
    }
    PersonInfo author = repo.getDefaultIdent();
    List<TextSource2> heads = pr.getHeads();
    List<TextSource2> resolved = PullRequestRepository.resolve(heads, repo, pr.getChangeId());
    // When every source head is already among the resolved heads, only the stored source head is
    // updated, and only if the branch has moved.
    if (resolved.containsAll(branches)) {
      if (Objects.equals(pr.getHeadCommit(), point)) {
        return false;
      } else {
        ChangeEntry db = pr.getEntry();
        PullRequestData review = PullRequestData.require(db);
        review.setSourceHead(point);
        review.setUpdated(author);
        reviewDatabase.updateReview(db, CommitTarget.ofRef(sourceBranch, point), null, db.getFile().getContent(), review.toProperties());
        return true;
      }
    }
    // A new head needs a new merge commit; when no default identity exists, the request's own
    // author signs it.
    TextSource2 targetCommit = createMergeCommit(pr.getChangeId(), sourceBranch, remoteTarget, repo, author != null ? author : pr.getAuthor());
    List<TextSource2> sorted = new ArrayList<>();
    List<TextSource2> ancestors = new ArrayList<>();
    ancestors.addAll(pr.getReachableHeads());
    // Walking the heads in reverse and inserting at index 0 keeps their order: for [A, B, C] the
    // visits go C, B, A and the result is [A, B, C]. Heads reachable from the new commit go to
    // ancestors and the rest to sorted.
    for (TextSource2 scan : (List<TextSource2>) CollectionUtils.reversed(new ArrayList<>(heads))) {
      if (Objects.equals(scan, targetCommit)) {
        continue;
      }
      if (isAncestor(Collections.singletonList(targetCommit), scan, repo)) {
        ancestors.add(0, scan);
      } else {
        sorted.add(0, scan);
      }
    }
    // The new commit joins ancestors when the remaining heads reach it; otherwise it goes to the
    // front of sorted, unless ancestors already holds it.
    if (!sorted.contains(targetCommit) && isAncestor(sorted, targetCommit, repo)) {
      ancestors.add(0, targetCommit);
    } else if (!ancestors.contains(targetCommit)) {
      sorted.add(0, targetCommit);
    }
    Assertions.check(sorted.size() > 0);
    // The removal keeps any commit from being stored in both the heads list and the
    // reachable-heads list.
    ancestors.removeAll(sorted);
    ChangeEntry db = pr.getEntry();
    PullRequestData review = PullRequestData.require(db);
    review.setSourceHead(point);
    review.setHeads(sorted);
    review.setReachableHeads(ancestors);
    review.setUpdated(author);
    reviewDatabase.updateReview(db, CommitTarget.ofRef(sourceBranch, point), null, db.getFile().getContent(), review.toProperties());
    // Like createPullRequest, a PullRequestReview entry is put on the new merge commit so it links
    // back to this request.
    reviewDatabase.addReview(CommitTarget.ofCommit(Assertions.checkNotNull(targetCommit)), null,
        db.getFile().getContent(), PullRequestReview.of(pr.getChangeId()).toMap());
    return true;
  }

  /**
   * Resolves both sides without a change id and returns false when the target resolves to nothing.
   * Otherwise it asks CommitReachability2 whether any resolved source reaches the target.
   */
  private static boolean isAncestor(@NotNull List<TextSource2> sources, @Nullable TextSource2 target, @NotNull GitRepositoryHandle repo) {
    List<TextSource2> heads = PullRequestRepository.resolve(sources, repo, null);
    List<TextSource2> targets = PullRequestRepository.resolve(Collections.singletonList(target), repo, null);
    if (targets.isEmpty()) {
      return false;
    }
    TextSource2 targetCommit = targets.get(0);
    CommitReachability2 reachability = CommitReachability2.create(repo);
    for (TextSource2 head : heads) {
      reachability.addFrom(repo.resolve(new LabeledValue(head)));
    }
    reachability.addTo(repo.resolve(new LabeledValue(targetCommit)));
    return reachability.reachesTarget(CancelToken.NEVER);
  }

  private boolean isLoaded() {
    try {
      if (false) {
        throw (NorteRexException) null;
      }
      // A NorteRexException is logged and reported as not loaded instead of being passed up.
      return reviewDatabase.readDatabase() != null;
    } catch (NorteRexException e) {
      LOG.error(e.getMessage());
      return false;
    }
  }

  private static TextSource2 createMergeCommit(@NotNull ChangeId id, @NotNull BranchName local,
      @NotNull BranchName remote, @NotNull GitRepositoryHandle repo, @NotNull PersonInfo author) throws NorteRexException {
    TextSource2 mergeBase = CommitReachability2.findMergeBase(local, remote, repo, CancelToken.NEVER);
    if (mergeBase == null) {
      // Without a merge base no commit can be built, so the error names both branches.
      throw new NorteRexException("Could not determine merge base between "
          + local.getTitle() + " and " + remote.getTitle() + ".");
    }

    TextSource2 mergeSource = repo.resolve(local);

    // The new commit has the merge base and the head of the local branch as parents.
    List<TextSource2> parents = new ArrayList<>();
    parents.add(mergeBase);
    parents.add(mergeSource);
    // The tree is taken from the source head, so the new commit has the source's content; its
    // message carries the change-id key.
    return GitRepositoryHandle.createCommit(repo.getCommitInfo(mergeSource).getTreeId(), parents, author, author,
        "Pull Request " + id.getKey(), repo);
  }

  public void mergePullRequest(@NotNull RepoHandle pr, @NotNull PersonInfo user,
      @NotNull PullRequestMergeMode mode, @Nullable String message,
      @NotNull BranchName sourceBranch, @NotNull BranchName targetBranch, boolean pushBranch,
      @Nullable Describable2 remote, boolean removeBranch, @NotNull ClientEnvironment environment,
      @NotNull CommandListener listener, @NotNull ProgressMonitor monitor, @NotNull CancelToken cancelToken)
      throws NorteRexException {
    // The target must be a branch because it is moved and made HEAD's symbolic target below.
    Assertions.check(targetBranch.isBranch());

    GitRepositoryHandle repo = environment.getGitRepo();

    if (mode == PullRequestMergeMode.REBASE) {
      GitRebaseCommand rebaser = environment.getGitRebaseCommand();
      rebaser.rebase(sourceBranch, null, targetBranch, false, listener, true, monitor);
    } else {
      MergeCommand3 cherrypick = environment.getGitMergeCommand();
      boolean squash = mode == PullRequestMergeMode.SQUASH;
      if (squash && message == null) {
        // Squash without a message fails before the cherry-pick runs.
        throw new NorteRexException("Can't squash without having a commit message.");
      }
      // The squash flag comes from the mode, so SQUASH and MERGE share this call, and only SQUASH
      // follows it with an explicit commit.
      cherrypick.merge(sourceBranch, true, false, true, squash, message, listener);
      if (squash) {
        GitCommitCommand init = environment.getGitCommitCommand();
        init.commit(message, false, false, true, false, false, null, listener, monitor);
      }
    }

    // Whatever HEAD resolves to after integration becomes the new target tip, and HEAD is then
    // pointed symbolically at the target.
    TextSource2 currentBranch = repo.resolveHead();
    environment.getRefUpdateCommand().update(targetBranch, currentBranch, null, listener);
    environment.getRefUpdateCommand().updateSymbolic(BranchName.head, targetBranch, null, listener);

    // Every entry is closed and records this commit as its integration commit.
    setCommitsReviewed(pr, currentBranch, user);

    if (removeBranch) {
      if (sourceBranch.isBranch()) {
        BranchRemovalHelper.forRepository(environment).removeBranch(sourceBranch, listener);
      } else {
        // A source that is not a local branch can only be removed through a remote, so a remote is
        // required here.
        Assertions.check(remote != null);
      }
      if (remote != null) {
        BranchName matching = BranchName.remoteBranch(remote.getDescription(), sourceBranch.getTitle());
        if (repo.resolve(matching) != null) {
          BranchRemovalHelper.forRepository(environment).removeBranch(matching, listener);
          // The server-side ref is deleted only when pushBranch is set; otherwise only the local
          // remote-tracking ref goes.
          if (pushBranch) {
            environment.getGitPushCommand().deleteRemoteRef(remote, matching.getTitle(), listener, monitor);
          }
        }
      }
    }

    if (pushBranch && remote != null) {
      // Review data is pushed only when a remote is given; without one, merged state stays local.
      updateForPush(remote, listener);
    }
  }

  public void setCommitsReviewed(@NotNull RepoHandle pr, @Nullable TextSource2 commit, @NotNull PersonInfo user) throws NorteRexException {
    ReviewDatabase db = new ReviewDatabase(repository);
    for (ChangeEntry review : pr.getEntries()) {
      PullRequestData data = PullRequestData.require(review);
      data.setClosed(true);
      data.setUpdated(user);
      data.setIntegrationCommit(commit);
      // Each entry keeps its text, while its properties change to closed, the user and the
      // integration commit, which may be null.
      db.updateReview(review, null, null, review.getFile().getContent(), data.toProperties());
    }
  }

  public void publishReview(@NotNull RepoHandle pr, @Nullable String message, @Nullable List assignees,
      @NotNull PersonInfo user) throws NorteRexException {
    ReviewDatabase db = new ReviewDatabase(repository);
    ChangeEntry head = pr.getEntry();
    PullRequestData head_ = PullRequestData.require(head);
    if (assignees != null) {
      // Null assignees leave the stored assignee list unchanged.
      head_.addAssignees(assignees);
    }
    head_.setUpdated(user);
    // A null message keeps the head entry's existing text.
    message = message != null ? message : head.getFile().getContent();

    Set<ChangeEntry> publish = new HashSet<>();
    publish.addAll(pr.getEntries());
    // The head entry is updated directly, so it is removed from the set of other entries passed to
    // the same updateReview call.
    publish.remove(head);

    db.updateReview(head, null, null, message, head_.toProperties(), publish.toArray(new ChangeEntry[publish.size()]));
  }
}
