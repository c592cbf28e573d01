/*
 * Loads pull requests and review comments from the local review database and shows them in the
 * branch tree and the commit log. canRewrite does the load: it splits database entries into pull
 * requests, their reviews and plain comments. It then registers each pull request on the commits
 * the repository knows, publishes the results together under the object's lock and notifies
 * listeners. onRewritten, computeChildren and onUpdate read that published state to place pull
 * requests under the "Pull Requests" tab and group. Changing the show-resolved flag refreshes the
 * tree and then notifies a second listener list.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PullRequestsPlugin implements TreeHandler, RewriteHandler {
    private static final Logger2 logger = LoggerFactory.getLogger("norterex.review");
    /**
     * onRewritten files pull request entries under this category, and getBranchInfo returns it for
     * contextKey.
     */
    public static final LogRefCategory pullRequestsTab = LogRefCategory.create("Pull Requests", "review-prs://", true);
    private final ReviewContext context;
    /**
     * The single group under which onUpdate collects pull request items; getBranchInfo recognises
     * it by identity, not by equality.
     */
    private final GroupItem contextKey = new PullRequestsGroupNode();
    /**
     * Fired at the end of every canRewrite that gets past the settings check, whether the load
     * succeeded or not.
     */
    private final ListenerList listeners = new ListenerList();
    /**
     * Fired only by setShowResolved, after it has asked the tree to refresh.
     */
    private final ListenerList refreshListeners = new ListenerList();
    /**
     * Commits added through addExtraKey; isVisible accepts them like commentKeys, and canRewrite
     * never clears them.
     */
    private final Set extraKeys = new HashSet();
    /**
     * Set by register; setShowResolved calls it, so register must run before the flag is changed.
     */
    private RefTree refreshCallback;
    /**
     * Non-null only after a load that read the database without error; isLoaded tests this.
     */
    private ReachableSet reviewSession;
    private PullRequestRepository reviewData;
    /**
     * Holds, for each pull request, the first of its commits that exists in the repository;
     * isVisible shows a pull request only on these or on extra keys.
     */
    private Set commentKeys = new HashSet();
    /**
     * Maps a commit to the list of comments on it that have no line context; null until a load
     * gets through the parsing.
     */
    private Map commentsByKey;
    /**
     * Line comments grouped into lists per settings/repo pair of the items, with replies placed
     * after their parents; null until a load gets through the parsing.
     */
    private KeyedListIndex lineComments;
    /**
     * Starts as DUMMY so there is a value before any load; each load replaces it, with null when
     * no database was read.
     */
    private LinkResolver commentContext;
    private boolean showResolved;

    /**
     * Returns true when any user the directory finds in the text matches the person by name or by
     * email; one field is enough, unlike isAuthoredBy. A null person or directory, or no users
     * found, gives false.
     */
    public static boolean containsUser(@NotNull String reviewsString, @Nullable PersonInfo person, @Nullable UserDirectory userDirectory) {
        if (person != null && userDirectory != null) {
            List reviews = userDirectory.findUsers(reviewsString);
            Iterator iterator = reviews.iterator();

            User user;
            do {
                if (!iterator.hasNext()) {
                    return false;
                }

                user = (User)iterator.next();
            } while(!Objects.equals(user.getName(), person.getName()) && !Objects.equals(user.getEmail(), person.getEmail()));
            return true;
        } else {
            return false;
        }
    }

    public PullRequestsPlugin(ReviewContext context) {
        this.commentContext = LinkResolver.DUMMY;
        this.context = context;
    }

    /**
     * Performs the full load. It returns true only when the database was read and parsed without a
     * NorteRexException. With the settings off it returns false and publishes nothing. When
     * isDisabled is set, or readDatabase yields null, it publishes null structures and an empty
     * commentKeys.
     */
    @Override
    public boolean canRewrite(@NotNull BranchNode rewriteValue, @NotNull PluginInfoRegistrar registrationSink, @NotNull ClientEnvironment env, boolean isUiThread, boolean isDisabled) {
        if (!this.context.getSettingsStore().isOn()) {
            return false;
        } else {
            GitRepositoryHandle gitRepo = env.getGitRepo();
            ReviewDatabase db = new ReviewDatabase(env);
            ReachableSet reviewSession = isDisabled ? null : db.readDatabase();
            PullRequestLinkResolver commentContext = null;
            PullRequestRepository reviewData = null;
            Set commentKeys = new HashSet();
            Map commentsByKey = null;
            KeyedListIndex lineComments = null;
            if (reviewSession != null) {
                try {
                    // findLocalReviews() throws NorteRexException without declaring it; this lets the catch below compile
                    if (false) {
                        throw (NorteRexException) null;
                    }
                    PersonInfo person = gitRepo.getDefaultIdent();
                    // The returned collection is changed in place: the extract helpers remove
                    // entries from it, so it must be modifiable, and whatever remains is treated
                    // as comments.
                    Collection reviews = db.findLocalReviews(null, null, null, Collections.emptySet(), null);
                    UserDirectory users = UserDirectory.of(db);
                    // The empty directory lets the user lookups below run without null checks.
                    if (users == null) {
                        users = UserDirectory.of(new ArrayList<>());
                    }

                    commentContext = new PullRequestLinkResolver(users);
                    // Pairs each branch's commit with its branch name, as
                    // PullRequestRepository.create expects.
                    Set commitRefTargets = new HashSet();
                    Map remoteRefs = rewriteValue.getBranchCommits();
                    Iterator refIterator = remoteRefs.keySet().iterator();

                    while(refIterator.hasNext()) {
                        BranchName ref = (BranchName)refIterator.next();
                        commitRefTargets.add(new RefTarget((TextSource2)remoteRefs.get(ref), ref));
                    }

                    Set remoteReviews = new HashSet();
                    // Order matters: extractMatching must run first, because extractRelated keeps
                    // only reviews whose change id belongs to a pull request that was already
                    // extracted.
                    Collection requestsMapping1 = extractMatching(reviews);
                    remoteReviews.addAll(requestsMapping1);
                    Collection requestsMapping2 = extractRelated(reviews, remoteReviews);
                    remoteReviews.addAll(requestsMapping2);

                    reviewData = PullRequestRepository.create(remoteReviews, person, commitRefTargets, gitRepo);
                    // Only entries left after both extractions get here; entries that
                    // ReviewComment.create rejects are dropped.
                    Set reviewComments = this.toReviewComments(reviews);
                    commentsByKey = groupCommentsByKey(reviewComments, users, person, commentContext);
                    lineComments = buildLineComments(reviewComments, users, person, commentContext);
                    // Passing true includes closed pull requests, so their commits are registered
                    // as well and the show-resolved check in onRewritten can decide about them.
                    Iterator iterator = reviewData.getPullRequests(true).iterator();

                    while(iterator.hasNext()) {
                        RepoHandle review = (RepoHandle)iterator.next();
                        boolean isFirst = true;
                        // The pull request's own commits come before its reachable ones, so a
                        // local own commit is preferred when isFirst picks the visibility key.
                        Iterator commitIterator = CollectionUtils.concat(new List[]{review.getCommits(), review.getReachableCommits()}).iterator();

                        while(commitIterator.hasNext()) {
                            TextSource2 key = (TextSource2)commitIterator.next();
                            if (gitRepo.hasCommit(key)) {
                                // only the first known commit of a pull request decides its visibility
                                if (isFirst) {
                                    isFirst = false;
                                    commentKeys.add(key);
                                }

                                GitCommitInfo accountRef = gitRepo.getCommitInfo(key);
                                // Every locally known commit of the pull request gets an adapter,
                                // including ones that isVisible later rejects.
                                registrationSink.registerPluginInfo(key, new ReviewSourceAdapter(review, accountRef), false);
                            }
                        }
                    }
                } catch (NorteRexException ex) {
                    logger.error(ex.getMessage(), ex);
                    // Clearing the session makes this call return false and isLoaded report false,
                    // even though any values built before the error are still published below.
                    reviewSession = null;
                }
            }

            // All fields are swapped in one block, so the synchronized getters never see a mix of
            // old and new results.
            synchronized(this) {
                this.reviewSession = reviewSession;
                this.reviewData = reviewData;
                this.commentKeys = commentKeys;
                this.commentsByKey = commentsByKey;
                this.lineComments = lineComments;
                this.commentContext = commentContext;
            }

            // Listeners run after publishing, so they read the new state.
            synchronized(this.listeners) {
                this.listeners.fire(this);
                return reviewSession != null;
            }
        }
    }

    /**
     * Files each pull request entry under the Pull Requests tab, keyed by its identity. It does so
     * only on a visible commit and, for a closed one, only while showResolved is on. Example: a
     * closed pull request registered on commits c1 and c2, with c1 in commentKeys, appears once,
     * on c1, and only with showResolved set.
     */
    @Override
    public void onRewritten(@NotNull BranchNode rewriteValue, @NotNull RefIndex menuBuilder) {
        Map pluginInfos = rewriteValue.getEntryMap();
        Iterator iterator = pluginInfos.keySet().iterator();

        while(iterator.hasNext()) {
            TextSource2 key = (TextSource2)iterator.next();
            PluginInfo info = (PluginInfo)pluginInfos.get(key);
            if (info instanceof ReviewSourceAdapter) {
                RepoHandle adapter = ((ReviewSourceAdapter)info).getRepo();
                if (this.isVisible(adapter, key) && (!adapter.isClosed() || this.showResolved)) {
                    menuBuilder.putWithParent(ReviewPrIdentity.of(adapter), key, pullRequestsTab, true, null);
                }
            }
        }
    }

    /**
     * Uses the same ReviewPrIdentity.of key as onRewritten, and only for PullRequestNode items.
     */
    @Override
    @Nullable
    public NodeKey getGraphInfo(@NotNull MarkedItem item) {
        return item instanceof PullRequestNode ? ReviewPrIdentity.of(((PullRequestNode)item).getPullRequest()) : null;
    }

    @Override
    @Nullable
    public LogRefCategory getBranchInfo(@NotNull GroupItem item) {
        return item == this.contextKey ? pullRequestsTab : null;
    }

    @Override
    public void register(@NotNull RefTree branchSet) {
        this.refreshCallback = branchSet;
    }

    /**
     * scrollPosRef holds the existing items that buildItems reuses. The lock gives it one
     * consistent snapshot of reviewData, resolver and flag.
     */
    @Override
    @NotNull
    public List computeChildren(@NotNull List rawItems, @NotNull RefSource limit, @NotNull Set scrollPosRef, @NotNull ClientEnvironment pluginSink) {
        if (!this.isLoaded()) {
            return Collections.emptyList();
        } else {
            synchronized(this) {
                return buildItems(this.reviewData, scrollPosRef, this.commentContext, this.showResolved);
            }
        }
    }

    /**
     * Moves only PullRequestNode items into contextKey's group, and does nothing before a
     * successful load.
     */
    @Override
    public void onUpdate(@NotNull RepositoryRoot repository, @NotNull List items, @NotNull RefItemMap callbackItem) {
        if (this.isLoaded()) {
            Iterator iterator = items.iterator();

            while(iterator.hasNext()) {
                MarkedItem item = (MarkedItem)iterator.next();
                if (item instanceof PullRequestNode) {
                    callbackItem.addItem(this.contextKey, item);
                }
            }

        }
    }

    /**
     * Builds the sorted pull request nodes, reusing any existing node with the same change id, and
     * rebuilds each node's comment children from the pull request history. A null reviewData gives
     * an empty list.
     */
    public static List buildItems(PullRequestRepository reviewData, Set scrollPosRef, LinkResolver commentContext, boolean showResolved) {
        if (reviewData == null) {
            return Collections.emptyList();
        } else {
            Map nodesByChange = new HashMap();
            Iterator reviewsFirst = scrollPosRef.iterator();

            while(reviewsFirst.hasNext()) {
                MarkedItem reviewsTail = (MarkedItem)reviewsFirst.next();
                if (reviewsTail instanceof PullRequestNode) {
                    PullRequestNode requests = (PullRequestNode)reviewsTail;
                    nodesByChange.put(requests.getPullRequest().getChangeId(), requests);
                }
            }

            // Copied because the filter below removes from it.
            Collection allReviews = new ArrayList(reviewData.getPullRequests(true));
            Iterator reviewsFirst1 = allReviews.iterator();

            while(reviewsFirst1.hasNext()) {
                RepoHandle reviewsTail1 = (RepoHandle)reviewsFirst1.next();
                // Without showResolved, a closed pull request stays only if it is the person's own
                // or requests their review. Example: closed, not own and not requested is dropped;
                // closed and own is kept.
                if (!showResolved && reviewsTail1.isClosed() && !reviewsTail1.isOwn() && !reviewsTail1.isReviewRequested()) {
                    reviewsFirst1.remove();
                }
            }

            // Sort keys in order: closed state (reversed by the negation), own, review requested,
            // approved, new activity, source branch title, target branch title, then head time.
            // Each later key decides only when all earlier ones are equal.
            List reviewsFirst2 = CollectionUtils.sortedCopy(allReviews, (Comparator<RepoHandle>) (r1, r2) -> {
                int compared = -Comparisons.compareBooleans(r1.isClosed(), r2.isClosed());
                if (compared != 0) {
                    return compared;
                } else {
                    compared = Comparisons.compareBooleans(r1.isOwn(), r2.isOwn());
                    if (compared != 0) {
                        return compared;
                    } else {
                        compared = Comparisons.compareBooleans(r1.isReviewRequested(), r2.isReviewRequested());
                        if (compared != 0) {
                            return compared;
                        } else {
                            compared = Comparisons.compareBooleans(r1.isApproved(), r2.isApproved());
                            if (compared != 0) {
                                return compared;
                            } else {
                                compared = Comparisons.compareBooleans(r1.hasNewActivity(), r2.hasNewActivity());
                                if (compared != 0) {
                                    return compared;
                                } else {
                                    compared = Comparisons.compareNaturally(r1.getSourceBranch().getTitle(), r2.getSourceBranch().getTitle());
                                    if (compared != 0) {
                                        return compared;
                                    } else {
                                        compared = Comparisons.compareNaturally(r1.getTargetBranch().getTitle(), r2.getTargetBranch().getTitle());
                                        return compared != 0 ? compared : Comparisons.compareNullable(r1.getHeadTime(), r2.getHeadTime());
                                    }
                                }
                            }
                        }
                    }
                }
            });
            if (logger.isDebugEnabled()) {
                logger.debug("Pull requests:");
                Iterator logIterator = reviewsFirst2.iterator();

                while(logIterator.hasNext()) {
                    RepoHandle pullRequest = (RepoHandle)logIterator.next();
                    logger.debug(pullRequest.getChangeId() + ";" + pullRequest.getSourceBranch() + ";" + pullRequest.getTargetBranch() + ";" + pullRequest.getHeadCommit() + ";" + pullRequest.isClosed());
                }
            }

            List nodes = new ArrayList();
            Iterator sortedIterator = reviewsFirst2.iterator();

            while(sortedIterator.hasNext()) {
                RepoHandle r = (RepoHandle)sortedIterator.next();
                // A reused node is pointed at the new pull request data instead of being rebuilt.
                PullRequestNode node = (PullRequestNode)nodesByChange.get(r.getChangeId());
                if (node == null) {
                    node = new PullRequestNode(r, commentContext);
                } else {
                    node.setPullRequest(r);
                }

                nodes.add(node);
                List commentItems = new ArrayList();
                Iterator entryIterator = r.getHistory().iterator();

                while(entryIterator.hasNext()) {
                    PullRequestEntry c = (PullRequestEntry)entryIterator.next();
                    commentItems.add(new ReviewCommentRenderer(c, r, commentContext));
                }

                // Installs one renderer per history entry, in history order.
                node.replaceOfType(commentItems, ReviewCommentRenderer.class);
            }

            return nodes;
        }
    }

    /**
     * Both checks are needed because the setting can be switched off after a successful load.
     */
    synchronized boolean isLoaded() {
        return this.context.getSettingsStore().isOn() && this.reviewSession != null;
    }

    @Nullable
    synchronized Map getCommentsByKey() {
        return this.commentsByKey;
    }

    @Nullable
    synchronized KeyedListIndex getLineComments() {
        return this.lineComments;
    }

    @Nullable
    synchronized PullRequestRepository getReviewData() {
        return this.reviewData;
    }

    @Nullable
    synchronized LinkResolver getCommentContext() {
        return this.commentContext;
    }

    void addListener(@NotNull DateChangeListener listener) {
        synchronized(this.listeners) {
            this.listeners.add(listener);
        }
    }

    void addRefreshListener(@NotNull DateChangeListener listener) {
        synchronized(this.refreshListeners) {
            this.refreshListeners.add(listener);
        }
    }

    /**
     * Checks commit-level comments first, then the line comment keys. It needs a completed load,
     * since both structures are null before one or after a load without a database.
     */
    synchronized boolean hasCommentsFor(TextSource2 fileKey) {
        List comments = (List)this.commentsByKey.get(fileKey);
        return comments != null && comments.size() > 0 ? true : this.lineComments.keys().contains(fileKey);
    }

    /**
     * The commit then counts as visible for any pull request that contains it, from the next
     * onRewritten on.
     */
    synchronized void addExtraKey(@NotNull TextSource2 key) {
        this.extraKeys.add(key);
    }

    synchronized boolean isShowResolved() {
        return this.showResolved;
    }

    /**
     * Stores the flag under the lock, requests a tree refresh through the callback from register,
     * and only then notifies the refresh listeners.
     */
    void setShowResolved(boolean showResolved) {
        synchronized(this) {
            this.showResolved = showResolved;
        }

        this.refreshCallback.refresh();
        synchronized(this.refreshListeners) {
            this.refreshListeners.fire(this);
        }
    }

    /**
     * Converts database entries into comments, skipping any for which ReviewComment.create returns
     * null.
     */
    @NotNull
    private Set toReviewComments(@NotNull Collection list) {
        Set result = new HashSet();
        Iterator iterator = list.iterator();

        while(iterator.hasNext()) {
            ChangeEntry review = (ChangeEntry)iterator.next();
            ReviewComment rc = ReviewComment.create(review);
            if (rc != null) {
                result.add(rc);
            }
        }

        return result;
    }

    /**
     * A pull request shows on a commit only when the commit belongs to it and is its first locally
     * known commit or an extra key. Example: for commits c1 and c2 with only c2 local, commentKeys
     * holds c2, so c1 is rejected and c2 accepted.
     */
    private boolean isVisible(@NotNull RepoHandle review, @NotNull TextSource2 fileKey) {
        if (!review.getCommits().contains(fileKey) && !review.getReachableCommits().contains(fileKey)) {
            return false;
        } else if (this.commentKeys == null) {
            return false;
        } else {
            return this.commentKeys.contains(fileKey) || this.extraKeys.contains(fileKey);
        }
    }

    /**
     * Moves every entry that parses as pull request data out of items and into the returned set;
     * the caller relies on that removal.
     */
    private static Set extractMatching(@NotNull Collection items) {
        Set matching = new HashSet();
        Iterator iter = items.iterator();

        while(iter.hasNext()) {
            ChangeEntry review = (ChangeEntry)iter.next();
            PullRequestData data = PullRequestData.parse(review);
            if (data != null) {
                iter.remove();
                matching.add(review);
            }
        }

        return matching;
    }

    /**
     * Collects the change ids of the given pull requests, then moves out of items every entry that
     * PullRequestReview.parse accepts for those ids.
     */
    private static Set extractRelated(@NotNull Collection items, @NotNull Set key) {
        Set reviewIds = new HashSet();
        Iterator keyIterator = key.iterator();

        while(keyIterator.hasNext()) {
            ChangeEntry item = (ChangeEntry)keyIterator.next();
            reviewIds.add(item.getChangeId());
        }

        Set branchHeadComments = new HashSet();
        Iterator iter = items.iterator();

        while(iter.hasNext()) {
            ChangeEntry entry = (ChangeEntry)iter.next();
            if (PullRequestReview.parse(entry, reviewIds) != null) {
                iter.remove();
                branchHeadComments.add(entry);
            }
        }

        return branchHeadComments;
    }

    /**
     * Groups the comments that have no context by the commit of their target, which must be
     * non-null. Each comment becomes a CommentListItem carrying the reviewers named in its text,
     * whether the person wrote it and whether it names the person.
     */
    @Nullable
    private static Map groupCommentsByKey(@NotNull Collection comments, @NotNull UserDirectory userDirectory, @Nullable PersonInfo person, @NotNull PullRequestLinkResolver linkResolver) {
        Map result = new HashMap();
        Iterator iterator = comments.iterator();

        while(iterator.hasNext()) {
            ReviewComment comment = (ReviewComment)iterator.next();
            if (comment.getContext() == null) {
                TextSource2 key = Assertions.checkNotNull(comment.getTarget().getCommit());
                List items = (List)result.get(key);
                if (items == null) {
                    items = new ArrayList();
                    result.put(key, items);
                }

                List recipients = getReviewerNames(comment, userDirectory);
                boolean ownComment = isAuthoredBy(comment, person);
                boolean reviewRequested = containsUser(comment.getText(), person, userDirectory);
                items.add(new CommentListItem(comment, recipients, ownComment, reviewRequested, ownComment, linkResolver));
            }
        }

        return result;
    }

    /**
     * Builds the line comment index from the comments that have both context and position. Root
     * comments go into their lists in sorted order, replies are gathered under their single
     * parent, and then replies are inserted after their parents pass by pass.
     */
    @Nullable
    private static KeyedListIndex buildLineComments(@NotNull Collection comments, @NotNull UserDirectory userDirectory, @Nullable PersonInfo person, PullRequestLinkResolver linkResolver) {
        KeyedListIndex charIndex = new KeyedListIndex();
        List lineComments = new ArrayList();
        Iterator commentIterator = comments.iterator();

        while(commentIterator.hasNext()) {
            ReviewComment comment = (ReviewComment)commentIterator.next();
            if (comment.getContext() != null && comment.getPosition() != null) {
                lineComments.add(comment);
            }
        }

        // With no line comments the result is an empty, non-null index.
        if (lineComments.isEmpty()) {
            return charIndex;
        } else {
            FileSet fileSet = FileSet.create();
            Iterator iterator = lineComments.iterator();

            while(iterator.hasNext()) {
                ReviewComment comment = (ReviewComment)iterator.next();
                List recipients = getReviewerNames(comment, userDirectory);
                boolean ownComment = isAuthoredBy(comment, person);
                boolean reviewRequested = containsUser(comment.getText(), person, userDirectory);
                SortedCommentItem item = new SortedCommentItem(comment, recipients, ownComment, reviewRequested, ownComment, linkResolver);
                // Keyed by comment id; a duplicate id leaves more than one item under the key,
                // which makes replies to that id ambiguous below.
                fileSet.put(comment.getId(), item);
            }

            // replies are collected per parent first and inserted after their parent below
            FileSet nestedFileSet = FileSet.create();
            iterator = fileSet.keySet().iterator();

            while(iterator.hasNext()) {
                ChangeId commentId = (ChangeId)iterator.next();
                Iterator itemIterator = fileSet.get(commentId).iterator();

                while(itemIterator.hasNext()) {
                    SortedCommentItem item = (SortedCommentItem)itemIterator.next();
                    ChangeId parentId = item.getReview().getReplyTo();
                    List commentItems;
                    if (parentId == null) {
                        commentItems = Assertions.checkNotNull(charIndex.getOrCreateList(item.getSettings(), Assertions.checkNotNull(item.getRepo()), true));
                        commentItems.add(item);
                        // Sorting after each add keeps the roots of every list in comment order
                        // before any replies are inserted.
                        commentItems.sort(CommentOrderComparator.INSTANCE);
                    } else {
                        Set parents = fileSet.get(parentId);
                        // A reply whose parent id matches no item, or more than one, is only
                        // logged and left out of the index.
                        if (parents.size() != 1) {
                            logger.warn("No unique in-reply-to comment " + parentId + " for " + item.getReview().getId() + " not found.");
                        } else {
                            SortedCommentItem parent = (SortedCommentItem)parents.iterator().next();
                            item.setParent(parent);
                            nestedFileSet.put(parent, item);
                        }
                    }
                }
            }

            // Each pass inserts the sorted children of every parent already in a list directly
            // after that parent; children that are parents themselves are placed in a later pass.
            // Example: root A, B replies to A, C replies to B. If B is visited before A in the
            // first pass, it is skipped; A's turn inserts B, and the second pass inserts C after
            // B, giving A, B, C.
            while(!nestedFileSet.isEmpty()) {
                boolean doneSomething = false;
                // Iterates over a copy because entries are removed during the pass.
                Iterator parentIterator = (new HashSet(nestedFileSet.keySet())).iterator();

                while(parentIterator.hasNext()) {
                    SortedCommentItem item = (SortedCommentItem)parentIterator.next();
                    List items = Assertions.checkNotNull(charIndex.getOrCreateList(item.getSettings(), Assertions.checkNotNull(item.getRepo()), true));
                    int i = items.indexOf(item);
                    if (i < 0) {
                        continue;
                    }

                    List children = CollectionUtils.sortedCopy(nestedFileSet.get(item), CommentOrderComparator.INSTANCE);
                    nestedFileSet.removeAll(item);
                    items.addAll(i + 1, children);
                    doneSomething = true;
                }

                // A pass that places nothing ends the loop; otherwise a parent that never reaches
                // a list would loop forever.
                if (!doneSomething) {
                    break;
                }
            }

            // Leftover replies are appended to the end of their own list, with parents taken in
            // comment order.
            if (!nestedFileSet.isEmpty()) {
                logger.warn("Some comments could not be attached to their parents -- attaching them to the end of the line now.");
                Iterator remainingIterator = CollectionUtils.sortedCopy(nestedFileSet.keySet(), CommentOrderComparator.INSTANCE).iterator();

                while(remainingIterator.hasNext()) {
                    SortedCommentItem parent = (SortedCommentItem)remainingIterator.next();
                    Set childs = nestedFileSet.get(parent);
                    Iterator childIterator = childs.iterator();

                    while(childIterator.hasNext()) {
                        SortedCommentItem child = (SortedCommentItem)childIterator.next();
                        List commentItems = Assertions.checkNotNull(charIndex.getOrCreateList(child.getSettings(), Assertions.checkNotNull(child.getRepo()), true));
                        commentItems.add(child);
                    }
                }
            }

            return charIndex;
        }
    }

    /**
     * Requires both name and email to match, which is stricter than containsUser; a null person is
     * never the author.
     */
    private static boolean isAuthoredBy(@NotNull ReviewComment comment, @Nullable PersonInfo author) {
        if (author == null) {
            return false;
        } else {
            String name = author.getName();
            String emailId = author.getEmail();
            PersonInfo person = comment.getAuthor();
            return Objects.equals(person.getName(), name) && Objects.equals(person.getEmail(), emailId);
        }
    }

    /**
     * Returns the names of the users the directory finds in the comment text, in the order the
     * directory returns them.
     */
    private static List getReviewerNames(@NotNull ReviewComment comment, @NotNull UserDirectory userDirectory) {
        List result = new ArrayList();
        List reviewers = userDirectory.findUsers(comment.getText());
        Iterator iterator = reviewers.iterator();

        while(iterator.hasNext()) {
            User user = (User)iterator.next();
            result.add(user.getName());
        }

        return result;
    }
}
