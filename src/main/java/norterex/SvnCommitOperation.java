/*
 * Commits the difference between two Git commits to a Subversion repository through SVNKit, either
 * as an edit of an existing branch directory, as a directory copy or as a deletion. execute runs
 * the commit under a retry policy for network errors. performCommit picks the branch shape and
 * calls doCommit, which works out which directories already exist, positions the repository and
 * opens a commit editor. driveEdit wraps that editor in a chain of filtering editors and openPaths
 * opens or adds the directories down to the branch path; commitDelta then walks the old and new
 * Git trees with rename detection and streams the changes before closing the edit. After a real
 * commit, updateRevisionProps may rewrite svn:author and svn:date, while the HEAD revision, the
 * relative path and the commit result are cached in fields that these steps share.
 */
package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;

import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.tmatesoft.svn.core.SVNAuthenticationException;
import org.tmatesoft.svn.core.SVNCommitInfo;
import org.tmatesoft.svn.core.SVNErrorCode;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNProperties;
import org.tmatesoft.svn.core.SVNPropertyValue;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.auth.BasicAuthenticationManager;
import org.tmatesoft.svn.core.internal.util.SVNDate;
import org.tmatesoft.svn.core.io.ISVNEditor;
import org.tmatesoft.svn.core.io.SVNRepository;

/**
 * One instance performs one commit. The constructor reads the property-processing flags from the
 * repository's metadata, setup gives every option a default, prepare checks the required values,
 * and execute runs the commit and leaves its result in commitInfo.
 */
public class SvnCommitOperation extends AbstractCommand {

    /**
     * Remote session; assigning it through setSession also resets targetUrl to the session's URL.
     */
    private SvnRemote session;
    private final CommitHash source;
    private final CommitHash target;
    /**
     * Revision at which the plain edit opens the branch directory; getCopyRevision also falls back
     * to it when copyFromRevision is -1.
     */
    private final long baseRevision;
    /**
     * Binding whose local part is the branch directory under targetUrl; an empty local part is the
     * project root, which validateNotRootChange will not let this operation delete or replace.
     */
    private final BranchBinding path;
    private String commitMessage;
    private boolean skipEmptyCommit;
    private SvnUrl targetUrl;
    /**
     * When non-null, openPaths adds a directory at this binding's local path, with path's local
     * path as its copy-from, instead of opening path.
     */
    private BranchBinding copySource;
    private boolean retryConflicts;
    private boolean copy;
    private boolean replaceAllowed;
    private SVNCommitInfo commitInfo;
    private boolean detectCopies;
    private boolean detectMoves;
    private boolean mergeAncestry;
    private boolean detectReplacements;
    private boolean renameDetection;
    private boolean computeMoves;
    /**
     * -1 means copy from baseRevision; see getCopyRevision.
     */
    private long copyFromRevision;
    private CommitMetadata editHandler;
    private PropertyProvider propertyHandler;
    private boolean delete;
    private String author;
    private Date commitDate;
    /**
     * FSFS_BASIC_AUTH_MANAGER sends the author as the user name of the connection,
     * WITHIN_AND_AFTER_TRANSACTION puts svn:author into the transaction and sets it again
     * afterwards, and AFTER_TRANSACTION only sets it afterwards.
     */
    private RevpropMode revpropMode;
    /**
     * FSFS_WITHIN_TRANSACTION puts svn:date into the transaction; AFTER_TRANSACTION sets it on the
     * new revision once the commit is done.
     */
    private DateMode dateMode;
    /**
     * Further paths deleted in the same commit through wrapWithDeleteFilter; an empty string among
     * them stands for the root and makes validateNotRootChange fail.
     */
    private Set extraPaths;
    private boolean recursive;
    private boolean dryRun;
    private SVNProperties revisionProperties;
    /**
     * Path from the URL last passed to computeRelativePath down to targetUrl; it stays null until
     * retrying mode computes it.
     */
    private String relativePath;
    private SvnRepositoryOpenListener monitor;
    /**
     * Receives callbacks around each openDir, deleteEntry and addDir that openPaths issues, and
     * through shouldProceed can still cancel the edit just before it is closed.
     */
    UiNotifier directoryListener;
    private RetryCounter retryPolicy;
    /**
     * Per-path revisions read by getRevisionFor and getBaseRevision; a value of -1 counts as no
     * entry.
     */
    private Map revisionsByPath;
    /**
     * Cached HEAD revision; -1 means it has not been fetched yet, so at most one getLastRevision
     * call is made through the two revision lookups.
     */
    private long headRevision;
    /**
     * When true, resolveRevision and openPaths pass -1 instead of recorded revisions when they
     * open directories or delete entries.
     */
    private boolean ignoreRevisions;

    public SvnCommitOperation(GitSvnRepository repository, SvnRemote session,
                              CommitHash source, CommitHash target, BranchBinding path,
                              long baseRevision) {
        super(repository);
        // setSession must run before anything reads targetUrl, because it derives that URL from
        // the session.
        setSession(session);
        this.path = path;
        this.source = source;
        this.target = target;
        this.baseRevision = baseRevision;
        recursive = false;
        monitor = SvnRepositoryOpenListener.NONE;
        computeMoves = true;
        // Reads this.repository, which the super constructor has already assigned; the four flags
        // set here decide which property providers and filters commitDelta builds later.
        loadSettings();
        commitInfo = null;
        directoryListener = UiNotifier.NO_OP;
        revpropMode = RevpropMode.FSFS_BASIC_AUTH_MANAGER;
        dateMode = DateMode.FSFS_WITHIN_TRANSACTION;
        headRevision = -1;
        ignoreRevisions = false;
        revisionsByPath = new HashMap();
        dryRun = false;
    }

    @Override
    @SneakyThrows
    public void execute(ProgressListener2 progress) {
        // Both checks run once, before any attempt, so a root deletion fails without contacting
        // the server again.
        GitUtils.checkSvnUuid(session);
        validateNotRootChange();

        // With no policy the loop only runs while RetryCounter.ZERO reports attempts left; if the
        // policy reports none from the start, the body never runs and execute returns without
        // committing.
        RetryCounter policy = getRetryPolicy() == null ? RetryCounter.ZERO : getRetryPolicy();
        NetworkException error = null;
        SVNCommitInfo info = null;
        while (policy.hasRemaining()) {
            // Retrying mode, which works from the repository root rather than from targetUrl, is
            // taken from isRecursive on each attempt.
            boolean retrying = isRecursive();
            SVNRepository repository = openRepository(retrying);
            try {
                if (false) throw (NetworkException) null;
                info = performCommit(progress, repository, info, retrying);
                // updateRevisionProps reads the commit revision from the commitInfo field that the
                // editor close stored, and does nothing when the commit was skipped and info is
                // null.
                updateRevisionProps(repository, info);
            } catch (NetworkException e) {
                // Only NetworkException is retried; any other exception leaves execute at once.
                // The cache is invalidated so that the next attempt does not reuse state read
                // before the failure.
                error = e;
                policy.decrement();
                this.repository.getCache().invalidate();
                if (policy.hasRemaining()) {
                    Diagnostics.getLogger().warn("Temporary network problems, retrying", error);
                }
                continue;
            }
            // A successful attempt clears the error from earlier failures, so it is not rethrown
            // after the loop.
            error = null;
            break;
        }
        // Rethrows the last network error only when every attempt allowed by the policy failed.
        if (error != null) {
            throw error;
        }
    }

    @SneakyThrows
    private void validateNotRootChange() {
        if (isRootChange()) {
            throw new GitException("Unable to translate deletion or replacement of project root to SVN");
        }
    }

    private boolean isRootChange() {
        // A root binding with delete or replaceAllowed set would remove the whole repository tree,
        // so it counts as a root change; a null path does not.
        if (isRootPath(path) && (delete || replaceAllowed)) {
            return true;
        }
        if (extraPaths != null) {
            Iterator it = extraPaths.iterator();
            while (it.hasNext()) {
                String extra = (String)it.next();
                // An empty extra path stands for the root, so deleting it is rejected the same
                // way.
                if (extra.length() == 0) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean isRootPath(@Nullable BranchBinding path) {
        return path != null && path.getLocal().length() == 0;
    }

    @SneakyThrows
    private SVNCommitInfo performCommit(ProgressListener2 progress, SVNRepository repository, SVNCommitInfo info, boolean retrying) {
        // In retrying mode, targetUrl is first probed for existence. If "" exists there, the
        // attempt drops back to the normal flow; otherwise the repository moves to its root so
        // that missing parent directories can be added.
        if (retrying) {
            setLocation(repository, false);
            boolean existsAtRoot = pathExists(repository, "", -1);
            if (existsAtRoot) {
                retrying = false;
            } else {
                setLocation(repository, true);
            }
        }
        if (!hasCopySource()) {
            if (!retrying) {
                // Only the non-copy path must already exist; in retrying mode its parents may be
                // created by this commit, so the check is skipped.
                checkTargetExists(session, path);
            }
            // A null second binding makes driveEdit's target null, so commitDelta gets no copy
            // path and diffs against path.
            info = doCommit(repository, path, null, source, target, progress, retrying);
        } else {
            if (retryConflicts) {
                // Retry the copy up to 10 times unless the failure is flagged as final.
                int retries = 10;
                boolean shouldRetry = true;
                while (shouldRetry) {
                    shouldRetry = false;
                    try {
                        retries--;
                        if (false) throw (FlaggedException) null;
                        info = doCommit(repository, copySource, path, source, target, progress, retrying);
                    } catch (FlaggedException e) {
                        // retries has already been decremented, so reaching 0 here means the tenth
                        // attempt failed and the exception is passed on.
                        if (retries == 0) {
                            throw e;
                        }
                        // A quiet FlaggedException is rethrown at once instead of being retried.
                        if (e.getQuiet()) {
                            throw e;
                        }
                        shouldRetry = true;
                    }
                    if (!retryConflicts) break;
                    if (!shouldRetry) break;
                }
            } else {
                // The bindings are passed in swapped order: copySource becomes the directory
                // openPaths adds and path becomes its copy-from.
                info = doCommit(repository, copySource, path, source, target, progress, retrying);
            }
        }
        return info;
    }

    private SVNRepository openRepository(boolean retrying) {
        // Each attempt opens a new SVNRepository for targetUrl, so a failed attempt leaves no
        // state in the next attempt's connection.
        SVNRepository repository = session.createRepository(targetUrl, true);
        setLocation(repository, retrying);
        return repository;
    }

    @SneakyThrows
    private void setLocation(SVNRepository repository, boolean retrying) {
        try {
            if (retrying) {
                // computeRelativePath runs before the repository is moved, so relativePath becomes
                // the path from the repository root down to targetUrl.
                SVNURL root = getRepositoryRoot(repository);
                computeRelativePath(SvnUrl.wrap(root));
                repository.setLocation(root, false);
            } else {
                repository.setLocation(targetUrl.getSvnUrl(), false);
            }
        } catch (SVNException e) {
            throw GitException.wrap(e);
        }
    }

    private SVNURL getRepositoryRoot(SVNRepository repository) throws SVNException {
        // The cached root is asked for first without a server round trip; a null answer forces a
        // connection to fetch it.
        SVNURL root = repository.getRepositoryRoot(false);
        if (root == null) {
            root = repository.getRepositoryRoot(true);
        }
        return root;
    }

    /**
     * Runs just before the commit editor is opened, so the new revision is recorded under the
     * author's name; it has no effect in any other RevpropMode or when the author is null.
     */
    private void configureAuth(SVNRepository repository) {
        String author = getAuthor();
        if (author != null) {
            if (getRevpropMode() == RevpropMode.FSFS_BASIC_AUTH_MANAGER) {
                repository.setAuthenticationManager(new BasicAuthenticationManager(author, ""));
            }
        }
    }

    @Override
    protected void prepare() {
        // Message, session, branch binding and target URL are always required; the two commit
        // hashes only matter when the tree is diffed, so copy and delete may leave them null.
        Diagnostics.requireNotNull(commitMessage);
        Diagnostics.requireNotNull(session);
        if (!copy && !delete) {
            Diagnostics.requireNotNull(source);
            Diagnostics.requireNotNull(target);
        }
        Diagnostics.requireNotNull(path);
        Diagnostics.requireNotNull(targetUrl);
        if (copy) {
            Diagnostics.requireNotNull(copySource);
        }
        // copy and delete exclude each other.
        Diagnostics.assertTrue(!copy || !delete);
    }

    public void setSkipEmptyCommit(boolean skipEmptyCommit) {
        this.skipEmptyCommit = skipEmptyCommit;
    }

    public void setTargetUrl(SvnUrl targetUrl) {
        this.targetUrl = targetUrl;
    }

    public void setCopySource(BranchBinding copySource) {
        this.copySource = copySource;
    }

    public void setCommitMessage(String commitMessage) {
        this.commitMessage = commitMessage;
    }

    public void setRetryConflicts(boolean retryConflicts) {
        this.retryConflicts = retryConflicts;
    }

    public void setCopy(boolean copy) {
        this.copy = copy;
    }

    public void setReplaceAllowed(boolean replaceAllowed) {
        this.replaceAllowed = replaceAllowed;
    }

    public void setRenameDetection(boolean renameDetection) {
        this.renameDetection = renameDetection;
    }

    public SVNCommitInfo getCommitInfo() {
        return commitInfo;
    }

    public long getCommitRevision() {
        // Returns -1 when no commit has been made or it was skipped as empty.
        return getCommitInfo() == null ? -1 : getCommitInfo().getNewRevision();
    }

    public void setComputeMoves(boolean computeMoves) {
        this.computeMoves = computeMoves;
    }

    public void setCopyFromRevision(long copyFromRevision) {
        this.copyFromRevision = copyFromRevision;
    }

    public void setEditHandler(CommitMetadata editHandler) {
        this.editHandler = editHandler;
    }

    public void setPropertyHandler(PropertyProvider propertyHandler) {
        this.propertyHandler = propertyHandler;
    }

    public void setDelete(boolean delete) {
        this.delete = delete;
    }

    public String getAuthor() {
        return author;
    }

    public Date getCommitDate() {
        return commitDate;
    }

    public boolean isRecursive() {
        return recursive;
    }

    public boolean isDryRun() {
        return dryRun;
    }

    public SvnRepositoryOpenListener getMonitor() {
        return monitor;
    }

    public RetryCounter getRetryPolicy() {
        return retryPolicy;
    }

    private RevpropMode getRevpropMode() {
        return revpropMode;
    }

    private DateMode getDateMode() {
        return dateMode;
    }

    public void setRevisionProperties(SVNProperties revisionProperties) {
        this.revisionProperties = revisionProperties;
    }

    public void setIgnoreRevisions(boolean ignoreRevisions) {
        this.ignoreRevisions = ignoreRevisions;
    }

    private void computeRelativePath(@NotNull SvnUrl url) {
        relativePath = PathUtils3.relativePathBetween(url, targetUrl);
    }

    @Nullable
    private String getRelativePath() {
        return relativePath;
    }

    public void setCommitInfo(SVNCommitInfo commitInfo) {
        this.commitInfo = commitInfo;
    }

    private void setSession(SvnRemote session) {
        this.session = session;
        setTargetUrl(session.getUrl());
    }

    private void loadSettings() {
        GitConfigFile config = repository.getMetadata();
        config.load();
        // The processing flags are stored under other names: detectMoves holds the externals flag,
        // detectCopies the ignores flag, mergeAncestry the EOL flag and detectReplacements the
        // flag for other properties. buildFeatures and createLocalStream rely on this mapping.
        detectMoves = config.getProcessExternals();
        detectCopies = config.getProcessIgnores();
        mergeAncestry = config.getProcessEols();
        detectReplacements = config.getProcessOtherProperties();
    }

    @Override
    protected void setup() {
        // Defaults: an empty message, empty commits are skipped, plain edit with rename detection,
        // no copy or deletion, copy-from revision taken from baseRevision.
        setCommitMessage("");
        setSkipEmptyCommit(true);
        setCopySource(null);
        setRetryConflicts(false);
        setCopy(false);
        setReplaceAllowed(false);
        setRenameDetection(true);
        setCopyFromRevision(-1);
        setPropertyHandler(PropertyProvider.DEFAULT);
        setDelete(false);
        setRevisionProperties((SVNProperties)null);
    }

    @SneakyThrows
    private void checkTargetExists(SvnRemote session, BranchBinding path) {
        String localPath = path.getLocal();
        // The URL is checked at HEAD (-1), even though the error message quotes baseRevision.
        SvnUrl url = targetUrl.appendPath(localPath, false);
        if (!session.existsAt(url, -1, true)) {
            if (!hasCopySource()) {
                // The message depends on whether the missing path was meant to be edited or
                // deleted.
                if (!delete) {
                    throw new FlaggedException("Cannot commit: SVN URL " + url + " does not exist in the repository in r" + baseRevision);
                }
                throw new FlaggedException("Cannot delete '" + localPath + "': it doesn't exist in the repository");
            }
        }
    }

    @SneakyThrows
    private SVNCommitInfo doCommit(SVNRepository repository, BranchBinding source, BranchBinding target, CommitHash start, CommitHash end, ProgressListener2 progress, boolean retrying) {
        Set parents;
        Set changed;
        ISVNEditor commitEditor;
        try {
            if (delete) {
                // A deletion of a path already gone at HEAD fails here, before a commit editor is
                // opened.
                checkNotDeleted(source);
            }
            if (retrying) {
                parents = collectParentPaths(session, retrying);
            } else {
                parents = null;
            }
            boolean rootExists;
            if (retrying && parents != null) {
                // In retrying mode, existing paths are only collected when the branch's own
                // relative path was found among the existing parents; otherwise the branch is new
                // and nothing under it exists.
                rootExists = parents.contains(getRelativePath());
            } else {
                rootExists = true;
            }
            if (rootExists) {
                // These paths at HEAD reach openPaths as its parentPaths and resolveRevision's
                // lookups, which decide whether each directory is opened or added.
                changed = collectExistingPaths(session, source, baseRevision);
            } else {
                changed = Collections.emptySet();
            }
            if (retrying && parents != null) {
                String root = "";
                Iterator it = parents.iterator();
                // Starting from the empty path, this replaces the pick with each parent that
                // passes the isAncestor test against it; the result is appended to the repository
                // root to form the URL from which the relative path is computed.
                while (it.hasNext()) {
                    String parent = (String)it.next();
                    if (PathUtils3.isAncestor(parent, root, false)) {
                        root = parent;
                    }
                }
                SVNURL url = getRepositoryRoot(repository).appendPath(root, false);
                computeRelativePath(SvnUrl.wrap(url));
            } else {
                repository.setLocation(targetUrl.getSvnUrl(), false);
            }
            setLocation(repository, retrying);
            // Tells the monitor that the repository is about to be used for the commit edit;
            // updateRevisionProps repeats the call with analysis set to true.
            applyPropertyHandler(repository, false);
            commitEditor = createCommitEditor(repository);
        } catch (SVNException e) {
            throw GitException.wrap(e);
        }
        return driveEdit(commitEditor, source, target, start, end, progress, changed, parents, retrying);
    }

    private void applyPropertyHandler(@NotNull SVNRepository repository, boolean analysis) {
        getMonitor().onRepositoryOpen(repository, analysis);
    }

    @NotNull
    private ISVNEditor createCommitEditor(@NotNull SVNRepository repository) throws SVNException {
        configureAuth(repository);
        // No lock tokens and no workspace mediator are passed; the log message and revision
        // properties are the only extra data sent with the transaction.
        ISVNEditor commitEditor = repository.getCommitEditor(commitMessage, null, false, buildCommitProperties(), null);
        return commitEditor;
    }

    @Nullable
    private SVNProperties buildCommitProperties() {
        SVNProperties commitProperties = new SVNProperties();
        // The date and author go into the transaction only in the modes that ask for it;
        // AFTER_TRANSACTION values are applied later by updateRevisionProps.
        if (getCommitDate() != null && getDateMode() == DateMode.FSFS_WITHIN_TRANSACTION) {
            commitProperties.put("svn:date", SVNDate.formatDate(getCommitDate()));
        }
        if (getAuthor() != null && getRevpropMode() == RevpropMode.WITHIN_AND_AFTER_TRANSACTION) {
            commitProperties.put("svn:author", getAuthor());
        }
        // Caller-supplied revision properties are added last, so they replace svn:date or
        // svn:author set above. The method always returns a new, possibly empty, set.
        if (revisionProperties != null) {
            commitProperties.putAll(revisionProperties);
        }
        return commitProperties;
    }

    @SneakyThrows
    private void checkNotDeleted(BranchBinding path) {
        SVNRepository salamander = session.getRepository();
        // info returns null for a path absent at HEAD (-1), which here means the directory was
        // already deleted.
        boolean directoryDeleted = salamander.info(path.getLocal(), -1) == null;
        if (directoryDeleted) {
            throw new FlaggedException("The directory " + this.path.getLocal() + " is already deleted");
        }
    }

    @SneakyThrows
    private SVNCommitInfo driveEdit(ISVNEditor salamanderEditor, BranchBinding source, BranchBinding target, CommitHash start, CommitHash end, ProgressListener2 progress, Set changedPaths, Set parentPaths, boolean retrying) {
        // The chain wraps the SVNKit editor, so every call made through jp passes the filtering
        // editors before reaching the server.
        DeltaEditor jp = buildEditorChain(salamanderEditor, parentPaths, changedPaths, retrying);
        try {
            openPaths(jp, source, target, changedPaths, progress);
            boolean pathChanged;
            // A copy or deletion carries no content diff: after openPaths, one closeDir is issued
            // per segment of the source path, for example three for a/b/c, and then the edit is
            // closed.
            if (copy || delete) {
                String path;
                for (path = source.getLocal(); path.length() > 0; path = PathUtils3.getParentPath(path)) {
                    jp.closeDir();
                }
                SVNCommitInfo info = jp.closeEdit();
                setCommitInfo(info);
                return info;
            } else {
                try {
                    if (false) throw (SVNException) null;
                    if (false) throw (IOException) null;
                    // A non-null edit handler adds its own changes and marks the commit as
                    // modified, so it is not skipped as empty.
                    pathChanged = notifyEditHandler(jp);
                } catch (SVNException e) {
                    throw GitException.wrap(e);
                } catch (IOException e) {
                    throw GitException.wrap(e);
                }
            }
            // A null target binding means no copy path, so commitDelta diffs against the source
            // path alone.
            return commitDelta(start, end, progress, source.getLocal(), target == null ? null : target.getLocal(), jp, pathChanged);
        } catch (Throwable th) {
            // Any failure, including a skip that itself threw, aborts the open transaction. A
            // failure of the abort is only logged, so the original error is the one rethrown.
            if (jp != null) {
                try {
                    if (false) throw (SVNException) null;
                    if (false) throw (IOException) null;
                    jp.abortEdit();
                } catch (SVNException e) {
                    Diagnostics.getLogger().warn(e.getMessage(), e);
                } catch (IOException e) {
                    Diagnostics.getLogger().warn(e.getMessage(), e);
                }
            }
            throw GitException.wrap(th);
        }
    }

    private boolean notifyEditHandler(DeltaEditor editor) {
        if (editHandler == null) {
            return false;
        }
        editHandler.apply(editor);
        return true;
    }

    private long getBaseRevision(SvnRemote session) {
        // Takes the highest revision recorded for any path; for {a: 5, b: 9} this is 9. With no
        // recorded revisions it falls back to HEAD, fetched once and cached.
        long result = -1;
        Iterator it = revisionsByPath.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry)it.next();
            Long value = (Long)entry.getValue();
            if (value != null) {
                result = Math.max(result, value.longValue());
            }
        }
        if (result != -1) {
            return result;
        }
        if (headRevision == -1) {
            headRevision = session.getLastRevision();
        }
        return headRevision;
    }

    private long getRevisionFor(String path, SvnRemote session) {
        Long revision = (Long)revisionsByPath.get(path);
        // A missing entry or one equal to -1 falls back to the cached HEAD revision.
        if (revision != null && revision.longValue() != -1) {
            return revision.longValue();
        }
        if (headRevision == -1) {
            headRevision = session.getLastRevision();
        }
        return headRevision;
    }

    private Set collectParentPaths(SvnRemote session, boolean retrying) {
        Set paths = new HashSet();
        SVNRepository repository = session.getRepository();
        // Positions the repository the same way as the commit, so the existence checks below are
        // relative to the repository root in retrying mode.
        setLocation(repository, retrying);
        String current = Diagnostics.requireNotNull(getRelativePath());
        // The root "" is always considered present, so the result is never empty.
        paths.add("");
        Iterable parents = PathUtils3.subPathSegments(current, 1, true);
        List candidates = new ArrayList();
        Iterator it = parents.iterator();
        while (it.hasNext()) {
            String parent = (String)it.next();
            candidates.add(parent);
        }
        Collections.reverse(candidates);
        boolean found = false;
        it = candidates.iterator();
        while (it.hasNext()) {
            String path = (String)it.next();
            // Until one candidate is found at HEAD, missing ones are skipped; after that, the
            // remaining candidates are added without another info request.
            if (!found && !pathExists(repository, path, -1)) {
                continue;
            }
            paths.add(path);
            found = true;
        }
        return paths;
    }

    /**
     * Returns the ancestors of path, and path itself, that exist at HEAD
     * under targetUrl. driveEdit passes it to openPaths as parentPaths, where it decides whether
     * each directory is opened or added and whether the target is deleted first. A root path gives
     * an empty set.
     */
    @SneakyThrows
    private Set collectExistingPaths(SvnRemote session, BranchBinding path, long baseRevision) {
        Set paths = new HashSet();
        String local = path.getLocal();
        // Nothing has to be checked for a root binding; the early return also keeps the empty path
        // out of the segment loop.
        if (local.length() == 0) {
            return paths;
        }
        SVNRepository repository = session.getRepository();
        try {
            // Existence is checked relative to targetUrl, whatever location retrying mode set on
            // this shared repository.
            repository.setLocation(targetUrl.getSvnUrl(), false);
        } catch (SVNException e) {
            throw GitException.wrap(e);
        }
        Iterator it = PathUtils3.subPathSegments(local, 1, false).iterator();
        while (it.hasNext()) {
            String parent = (String)it.next();
            if (pathExists(repository, parent, -1)) {
                paths.add(parent);
            }
        }
        if (pathExists(repository, local, -1)) {
            paths.add(local);
        }
        return paths;
    }

    @SneakyThrows
    private void openPaths(DeltaEditor jp, BranchBinding path, BranchBinding copySource, Set parentPaths, ProgressListener2 progress) {
        String local = path.getLocal();
        try {
            if (false) throw (IOException) null;
            if (false) throw (SVNException) null;
            // The root is reported and opened at the revision resolveRevision picks, and
            // targetRevision(-1) declares the edit as based on HEAD.
            progress.onEntry(getBaseRevision(session), "", true, EventMessage.OPEN_DIRECTORY, -1);
            jp.targetRevision(-1);
            jp.openRoot(resolveRevision("", parentPaths, getBaseRevision(session)));
            // For a root binding, the root opened above is the branch directory itself, so there
            // are no parents to walk.
            if (local.length() == 0) {
                return;
            }
            Iterable paths = PathUtils3.subPathSegments(local, 1, false);
            Iterator it = paths.iterator();
            while (it.hasNext()) {
                String parentPath = (String)it.next();
                // Each strict ancestor of the branch path is opened when it already exists and
                // added otherwise, from the top down.
                openOrAddDir(parentPaths, jp, parentPath, resolveRevision(parentPath, parentPaths, getBaseRevision(session)), progress);
            }
            // A plain edit opens the branch directory at baseRevision, and the listener callbacks
            // bracket that call.
            if (!hasCopySource() && !delete) {
                progress.onEntry(baseRevision, local, true, EventMessage.ADD_DIRECTORY, -1);
                directoryListener.onWarning(jp, local);
                jp.openDir(local, baseRevision);
                directoryListener.onError(jp, local);
            } else {
                // An existing directory at the copy or delete location is removed first. For a
                // copy this is only allowed with replaceAllowed, which turns the copy into a
                // replacement.
                if (parentPaths.contains(local)) {
                    if (hasCopySource()) {
                        if (!replaceAllowed) {
                            throw new FlaggedException("Cannot create '" + this.copySource.getLocal() + "': it already exists in the repository");
                        }
                    }
                    progress.onEntry(getPathRevision(local), local, true, EventMessage.DELETE_DIRECTORY, -1);
                    directoryListener.onProgress(jp, local);
                    // The entry is deleted at its newest known revision, which is HEAD or later,
                    // unless ignoreRevisions asks for -1.
                    jp.deleteEntry(local, ignoreRevisions ? -1 : getPathRevision(local));
                    directoryListener.onUpdate(jp, local);
                } else if (delete) {
                    throw new FlaggedException("Cannot delete '" + this.path.getLocal() + "': it doesn't exist in the repository");
                }
                if (!delete) {
                    progress.onEntry(getRevisionFor(local, session), local, true, EventMessage.ADD_DIRECTORY, -1);
                    directoryListener.onStart(jp, local);
                    // The copy-from revision is copyFromRevision when set, otherwise baseRevision;
                    // with no copy-from binding the directory is added without history (null, -1).
                    jp.addDir(local, copySource == null ? null : copySource.getLocal(), copySource == null ? -1 : getCopyRevision() != -1 ? getCopyRevision() : baseRevision);
                    directoryListener.onDone(jp, local);
                }
            }
        } catch (IOException e) {
            throw GitException.wrap(e);
        } catch (SVNException e) {
            // Checksum mismatches become GitWrapperException. The four out-of-date and conflict
            // codes become FlaggedException constructed with true, while commitDelta maps the same
            // codes with false.
            SVNErrorCode code = e.getErrorMessage().getErrorCode();
            if (code == SVNErrorCode.CHECKSUM_MISMATCH) {
                throw new GitWrapperException(e);
            }
            if (code == SVNErrorCode.FS_NOT_DIRECTORY) {
                throw new FlaggedException(e, true);
            }
            if (code == SVNErrorCode.FS_NOT_FOUND) {
                throw new FlaggedException(e, true);
            }
            if (code == SVNErrorCode.FS_TXN_OUT_OF_DATE) {
                throw new FlaggedException(e, true);
            }
            if (code == SVNErrorCode.FS_CONFLICT) {
                throw new FlaggedException(e, true);
            }
            throw GitException.wrap(e);
        }
    }

    private long resolveRevision(String parentPath, Set parentPaths, long defaultRevision) {
        // Returns the revision at which a directory is opened: -1 (HEAD) or defaultRevision.
        if (ignoreRevisions) {
            return -1;
        }
        int pathDepth = PathUtils3.countSegments(parentPath);
        // A directory one level above the deleted path, the added copy or any extra deletion keeps
        // the default revision; for a deletion of a/b, the parent a (one segment against two) gets
        // defaultRevision.
        if (delete && PathUtils3.isAncestor(path.getLocal(), parentPath, true) && PathUtils3.countSegments(path.getLocal()) == pathDepth + 1) {
            return defaultRevision;
        }
        if (hasCopySource() && PathUtils3.isAncestor(copySource.getLocal(), parentPath, true) && PathUtils3.countSegments(copySource.getLocal()) == pathDepth + 1) {
            return defaultRevision;
        }
        if (extraPaths != null) {
            Iterator it = extraPaths.iterator();
            while (it.hasNext()) {
                String extra = (String)it.next();
                if (PathUtils3.isAncestor(extra, parentPath, true) && PathUtils3.countSegments(extra) == pathDepth + 1) {
                    return defaultRevision;
                }
            }
        }
        Iterator it = parentPaths.iterator();
        while (it.hasNext()) {
            String parent = (String)it.next();
            // Otherwise a directory with an existing child one level down is opened at HEAD (-1).
            if (PathUtils3.isAncestor(parent, parentPath, true) && PathUtils3.countSegments(parent) == pathDepth + 1) {
                return -1;
            }
        }
        return defaultRevision;
    }

    private long getPathRevision(String path) {
        // Uses HEAD, fetched here when not cached, but never lower than the path's recorded
        // revision; with HEAD 12 and a recorded 7 it returns 12.
        long defaultRev = headRevision == -1 ? session.getLastRevision() : headRevision;
        return Math.max(defaultRev, getRevisionFor(path, session));
    }

    private DeltaEditor buildEditorChain(ISVNEditor editor, Set parentPaths, Set changedPaths, boolean absolutePaths) {
        // Layers from the inside out: forwarding and logging over SVNKit, then the revision and
        // path filter, an optional dry-run tracker and path prefixer, the pending property buffer,
        // and deferred deletions outermost.
        ForwardingEditor baseEditor = new ForwardingEditor(editor);
        DeltaEditor chain = createSendEditor(new LoggingEditor(baseEditor, Diagnostics.getLogger()), absolutePaths, parentPaths, changedPaths);
        if (isDryRun()) {
            chain = new PathTrackingEditor(chain, baseRevision, changedPaths, session, targetUrl, absolutePaths);
        }
        if (absolutePaths) {
            chain = wrapWithFilter(chain, parentPaths);
        }
        PendingEditBuffer propertyEditor = new PendingEditBuffer(chain, false);
        // Property filtering follows the four metadata flags, in this order, plus one setting
        // always turned on.
        propertyEditor.setPropertyFilter(new InitParameters(detectMoves, detectCopies, mergeAncestry, true, detectReplacements));
        propertyEditor.setBaseNodes(session.getRemote().getBranchSpec());
        DeltaEditor wrapped = propertyEditor;
        if (extraPaths != null) {
            // Deletions of extra paths are queued on the outermost editor so that they go through
            // every inner layer like the other edits.
            wrapped = wrapWithDeleteFilter(wrapped, extraPaths);
        }
        return wrapped;
    }

    private RevisionFilterEditor createSendEditor(DeltaEditor editor, boolean isRooted, Set parentPaths, Set changedPaths) {
        RevisionFilterEditor sendEditor = new RevisionFilterEditor(editor);
        // In retrying mode paths are rooted at the repository root, and basePath is the
        // relativePath computed from that root.
        sendEditor.setAbsolutePaths(isRooted);
        sendEditor.setBasePath(getRelativePath());
        String pattern = copySource != null ? copySource.getLocal() : path.getLocal();
        // The pattern is the copy destination when there is one, otherwise the branch path,
        // prefixed by relativePath when known.
        sendEditor.setPathPattern(getRelativePath() == null ? pattern : PathUtils3.joinPaths(getRelativePath(), pattern));
        String baseRelative = getRelativePath() == null ? "" : getRelativePath();
        if (parentPaths != null) {
            Iterator it = PathUtils3.subPathSegments(baseRelative, 1, true).iterator();
            while (it.hasNext()) {
                String seg = (String)it.next();
                // Each segment of the relative path that does not exist is registered with the
                // send editor, joined under the base path unless paths are rooted.
                if (!parentPaths.contains(seg)) {
                    sendEditor.addPath(isRooted ? seg : PathUtils3.joinPaths(baseRelative, seg));
                }
            }
        }
        if (copySource != null) {
            Iterator it = PathUtils3.subPathSegments(copySource.getLocal(), 1, false).iterator();
            while (it.hasNext()) {
                String seg = (String)it.next();
                // Ancestors of the copy destination that already exist are skipped; the missing
                // ones and the destination itself are registered.
                if (changedPaths != null && changedPaths.contains(seg)) continue;
                sendEditor.addPath(PathUtils3.joinPaths(baseRelative, seg));
            }
            sendEditor.addPath(PathUtils3.joinPaths(baseRelative, copySource.getLocal()));
        }
        List aliases = new ArrayList();
        if (extraPaths != null) {
            aliases.addAll(extraPaths);
        }
        // Extra paths and, for a deletion, the branch path are registered as aliases under the
        // base path.
        if (delete) {
            aliases.add(path.getLocal());
        }
        Iterator it = aliases.iterator();
        while (it.hasNext()) {
            String alias = (String)it.next();
            sendEditor.addPathAlias(PathUtils3.joinPaths(baseRelative, alias));
        }
        return sendEditor;
    }

    private DeltaEditor wrapWithFilter(DeltaEditor editor, Set parentPaths) {
        PrefixedEditor prefixed = new PrefixedEditor(editor, getRelativePath());
        if (parentPaths != null) {
            Iterator it = PathUtils3.subPathSegments(getRelativePath(), 1, true).iterator();
            while (it.hasNext()) {
                String seg = (String)it.next();
                if (!parentPaths.contains(seg)) {
                    // Segments of the relative path missing from the existing parents are
                    // registered as additions ('A') without history, so the prefixer creates them
                    // before the branch's own edits.
                    prefixed.register(new ChangeEntry2(seg, -1, null, -1, 'A', false));
                }
            }
        }
        return prefixed;
    }

    @NotNull
    private DeltaEditor wrapWithDeleteFilter(@NotNull DeltaEditor editor, @NotNull Set paths) {
        DeferringEditor deferring = new DeferringEditor(editor);
        Iterator it = paths.iterator();
        while (it.hasNext()) {
            String path = (String)it.next();
            long rev = getPathRevision(path);
            // Each extra path is queued for deletion ('D') at its newest known revision, HEAD or
            // later.
            deferring.addPending(new ChangeEntry2(path, rev, 'D', false));
        }
        return deferring;
    }

    @SneakyThrows
    private SVNCommitInfo commitDelta(CommitHash source, CommitHash target, ProgressListener2 progress, String path, String copyPath, DeltaEditor editor, boolean pathChanged) {
        DirectoryDeltaEditor deltaEditor = null;
        try {
            if (false) throw (IOException) null;
            if (false) throw (SVNException) null;
            Element oldTree = createLocation(source);
            Element newTree = createLocation(target);
            // Diffs the old and new trees with renames found; the map of renamed ids is copied
            // right away, before detectRenames can add more entries to it.
            RenameTracker renameTracker = createMerger(oldTree, newTree);
            HashMap renames = renameTracker.getRenamedPaths();
            HashMap oldRenameIds = renameTracker.getRenamedIds();
            SortedSet allPaths = renameTracker.getSortedPaths();
            Set filesWithRenamedAncestors = new HashSet(oldRenameIds.keySet());
            // Directory rename detection needs both computeMoves and renameDetection.
            if (computeMoves && renameDetection) {
                detectRenames(renames, oldRenameIds, source, target);
            }
            TreeMerger filteringMerger = new RenameAwareTreeWalk(renames);
            filteringMerger.reset();
            oldTree.open();
            newTree.open();
            // Candidates are looked up under the copy path when there is one, so that only paths
            // existing at the copy source are treated as copied.
            Collection copyCandidates = collectCopyCandidates(copyPath == null ? path : copyPath, allPaths);
            List added = new ArrayList();
            List deleted = new ArrayList();
            List changed = new ArrayList();
            List extra = new ArrayList();
            Set changedAndRenamed = new HashSet();
            // By the local names, ChangeCollector gets deleted, added and changed, and extra
            // receives the rename sources.
            collectChanges(source, target, renames, added, deleted, changed, extra);
            // Deleted paths and rename sources are excluded by the property providers and are also
            // passed to the delta editor.
            changedAndRenamed.addAll(deleted);
            changedAndRenamed.addAll(renames.keySet());
            // The skip, include and exclude paths are read for this session's remote only.
            EditFlag features = EditFlag.create(repository.getMetadata().getSkipPaths(session.getRemoteId()), repository.getMetadata().getIncludePaths(session.getRemoteId()), repository.getMetadata().getExcludePaths(session.getRemoteId()));
            Element remainingChanges = createStream(oldTree, copyCandidates, changedAndRenamed, features);
            Element targetChanges = createStream(newTree, copyCandidates, changedAndRenamed, features);
            filteringMerger.addElement(remainingChanges);
            filteringMerger.addElement(targetChanges);
            // PathChangeFilter gets deleted, added and extra (rename sources) as its first list
            // and changed as its second.
            DiffFilter pathFilter = buildPathFilter(added, deleted, changed, extra);
            filteringMerger.setResolver(pathFilter);
            filteringMerger.setStopOnConflict(true);
            // Rename pairs on either side that the combined filters exclude are dropped before the
            // delta editor receives the map.
            removeUnchanged(renames, buildFeatures(features), filesWithRenamedAncestors, copySource != null ? copySource : this.path);
            deltaEditor = new DirectoryDeltaEditor(repository, session, editor, path, copyPath, baseRevision, copyFromRevision, renames, features, copySource != null ? copySource : this.path, propertyHandler, deleted, added, changed, changedAndRenamed, allPaths, remainingChanges, targetChanges, progress);
            filteringMerger.setListener(deltaEditor);
            // The walk drives DirectoryDeltaEditor through every matched path pair, issuing the
            // edits into the editor chain.
            filteringMerger.walk();
            boolean modified = pathChanged || deltaEditor.isModified();
            try {
                // Cancellation reported by the progress listener aborts the transaction before the
                // exception is rethrown.
                if (false) throw (CancelledGitException) null;
                progress.onFinish();
            } catch (CancelledGitException out) {
                editor.abortEdit();
                throw out;
            }
            // A copy or extra deletions change the structure on their own, so such a commit is
            // kept even with no content change.
            boolean structureChanged = hasCopySource() || extraPaths != null && extraPaths.size() > 0;
            if (!modified && !structureChanged && skipEmptyCommit) {
                editor.abortEdit();
                return null;
            }
            // One closeDir per segment of the branch path, then one for the root. A deletion skips
            // the per-segment closes because it opened no branch directory.
            if (!delete) {
                String currentPath;
                for (currentPath = path; currentPath.length() > 0; currentPath = PathUtils3.getParentPath(currentPath)) {
                    editor.closeDir();
                }
            }
            editor.closeDir();
            // The listener has the last word; a refusal aborts the finished edit, and execute then
            // sees no commit.
            boolean commit = directoryListener.shouldProceed(editor);
            if (!commit) {
                editor.abortEdit();
                return null;
            }
            SVNCommitInfo commitInfo = editor.closeEdit();
            setCommitInfo(commitInfo);
            Diagnostics.getLogger().info("Committed revision " + getCommitRevision());
            progress.onEntry(getCommitRevision(), "", true, EventMessage.REVISION_COMMITTED, -1);
            return commitInfo;
        } catch (IOException e) {
            throw GitException.wrap(e);
        } catch (SVNException e) {
            SVNErrorCode code = e.getErrorMessage().getErrorCode();
            if (code == SVNErrorCode.CHECKSUM_MISMATCH) {
                throw new GitWrapperException(e);
            }
            if (code == SVNErrorCode.FS_NOT_DIRECTORY) {
                // These codes become FlaggedException constructed with false, unlike openPaths,
                // which passes true for the same codes.
                throw new FlaggedException(e, false);
            }
            if (code == SVNErrorCode.FS_NOT_FOUND) {
                throw new FlaggedException(e, false);
            }
            if (code == SVNErrorCode.FS_TXN_OUT_OF_DATE) {
                throw new FlaggedException(e, false);
            }
            if (code == SVNErrorCode.FS_CONFLICT) {
                throw new FlaggedException(e, false);
            }
            throw GitException.wrap(e);
        } finally {
            // The delta editor is closed on every exit, including skipped commits and errors.
            if (deltaEditor != null) {
                deltaEditor.close();
            }
        }
    }

    private EditFlag buildFeatures(EditFlag skipFilter) {
        // Starts from the configured skip filter and adds one property class per metadata flag:
        // ignore, externals, EOL (also implied by the flag for other properties) and other
        // properties.
        CompositeFilter features = new CompositeFilter();
        features.addFilter(skipFilter);
        if (detectCopies) {
            features.addFilter(EditFlag.IGNORE_PROPERTIES);
        }
        if (detectMoves) {
            features.addFilter(EditFlag.EXTERNALS_PROPERTIES);
        }
        if (mergeAncestry || detectReplacements) {
            features.addFilter(EditFlag.EOL_PROPERTIES);
        }
        if (detectReplacements) {
            features.addFilter(EditFlag.OTHER_PROPERTIES);
        }
        return features;
    }

    private void removeUnchanged(Map changedPaths, EditFlag updateFilter, Set parentPaths, BranchBinding copySource) {
        Iterator it = changedPaths.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry)it.next();
            String svnPath = (String)entry.getKey();
            String gitPath = (String)entry.getValue();
            // updateExisting is true for paths that are keys of the rename tracker's renamed-id
            // map.
            boolean updateExisting = parentPaths.contains(svnPath);
            // The pair is dropped when either its SVN path or its Git path is excluded; a null Git
            // path leaves only the SVN path to check.
            if (isUnchanged(updateFilter, copySource, svnPath, updateExisting)) {
                it.remove();
                continue;
            }
            if (gitPath == null) continue;
            if (isUnchanged(updateFilter, copySource, gitPath, updateExisting)) {
                it.remove();
            }
        }
    }

    private boolean isUnchanged(EditFlag updateFilter, BranchBinding copySource, String path, boolean updateExisting) {
        Iterator it = PathUtils3.subPathSegments(path, 1, false).iterator();
        while (it.hasNext()) {
            String subPath = (String)it.next();
            // A path is excluded when any of its strict ancestor directories matches the directory
            // filter, or the path itself matches the file filter.
            if (!updateFilter.matchesDir(copySource, subPath, false)) continue;
            return true;
        }
        if (updateFilter.matchesFile(copySource, path, updateExisting)) {
            return true;
        }
        return false;
    }

    private void collectChanges(CommitHash baseRevision, CommitHash headRevision, HashMap renamedPaths, List changedFiles, List changedFolders, List addedFiles, List addedFolders) throws GitException {
        TreeMerger allChangesFinder = new TreeMerger();
        allChangesFinder.addElement(createLocation(baseRevision));
        allChangesFinder.addElement(createLocation(headRevision));
        allChangesFinder.setResolver(DiffFilter.RENAMED_OR_CHANGED);
        // Only changed or renamed entries are collected, and every rename source is added to the
        // last list afterwards.
        allChangesFinder.setListener(new ChangeCollector(this, changedFolders, changedFiles, addedFiles));
        allChangesFinder.walk();
        addedFolders.addAll(renamedPaths.keySet());
    }

    /**
     * Merges three lists into the first argument of PathChangeFilter and passes the fourth as its
     * second.
     */
    private DiffFilter buildPathFilter(List changedFiles, List changedFolders, List addedFiles, List addedFolders) {
        List allChanges = new ArrayList();
        allChanges.addAll(changedFolders);
        allChanges.addAll(changedFiles);
        allChanges.addAll(addedFolders);
        List additions = new ArrayList();
        additions.addAll(addedFiles);
        return new PathChangeFilter(allChanges, additions);
    }

    private Collection collectCopyCandidates(String copyPath, SortedSet allPaths) {
        HashSet votes = null;
        // The session obtained here is closed in the finally block on every exit, the early empty
        // return included.
        SVNRepository repository = session.getRepositoryUnchecked();
        try {
            if (path == null) {
                return Collections.emptySet();
            }
            List paths = new ArrayList(allPaths);
            // The reverse of allPaths's sort order. A candidate is skipped when it is related by
            // isAncestor to one already accepted, and accepted when it exists under copyPath at
            // the copy revision.
            Collections.reverse(paths);
            votes = new HashSet();
            Iterator it = paths.iterator();
            while (it.hasNext()) {
                String candidate = (String)it.next();
                boolean isolated = true;
                Iterator children = votes.iterator();
                while (children.hasNext()) {
                    String child = (String)children.next();
                    if (!PathUtils3.isAncestor(candidate, child, false)) continue;
                    isolated = false;
                    break;
                }
                if (isolated && pathExists(repository, PathUtils3.joinPaths(copyPath, candidate), getCopyRevision())) {
                    votes.add(candidate);
                }
            }
        } finally {
            repository.closeSession();
        }
        return votes;
    }

    private Element createLocation(CommitHash hash) {
        // A null commit is walked as Element.NULL_ELEMENT, so a missing side shows everything as
        // added or deleted.
        return hash == null ? Element.NULL_ELEMENT : new TreePropertyCursor(repository, hash);
    }

    private void detectRenames(HashMap renamedPaths, HashMap paths, CommitHash start, CommitHash end) throws GitException {
        // Strict ancestors of both sides of each known rename are collected and handed to the
        // collector, so they are not matched again.
        Set ignores = new HashSet();
        Set keys = renamedPaths.keySet();
        Iterator it = keys.iterator();
        while (it.hasNext()) {
            String key = (String)it.next();
            String value = (String)renamedPaths.get(key);
            Iterable parents = PathUtils3.subPathSegments(key, 1, false);
            Iterator iterator = parents.iterator();
            while (iterator.hasNext()) {
                String parent = (String)iterator.next();
                ignores.add(parent);
            }
            parents = PathUtils3.subPathSegments(value, 1, false);
            iterator = parents.iterator();
            while (iterator.hasNext()) {
                String parent = (String)iterator.next();
                ignores.add(parent);
            }
        }
        Map deletions = new HashMap();
        Map creations = new HashMap();
        HashMap startFileIds = new HashMap();
        HashMap startTreeIds = new HashMap();
        HashMap weights = new HashMap();
        TreeMerger renameDetector = new TreeMerger();
        renameDetector.addElement(createLocation(start));
        renameDetector.addElement(createLocation(end));
        renameDetector.setResolver(DiffFilter.CHANGED);
        renameDetector.setStopOnConflict(false);
        renameDetector.setListener(new RenameCandidateCollector(this, ignores, deletions, creations, renamedPaths, startFileIds, startTreeIds, weights));
        renameDetector.walk();
        RenameQueue queue = new RenameQueue(startTreeIds);
        while (!queue.isEmpty()) {
            boolean isSimilar;
            RenamePair pair = queue.next();
            String oldPath = pair.from;
            String newPath = pair.to;
            // Pairs touching the root or mapping a path onto itself are not renames.
            if (oldPath.length() == 0 || newPath.length() == 0) continue;
            if (oldPath.equals(newPath)) continue;
            // The two ids are looked up crosswise: the creation recorded under the old path and
            // the deletion recorded under the new one. Both must exist.
            CommitHash newId = (CommitHash)creations.get(oldPath);
            CommitHash oldId = (CommitHash)deletions.get(newPath);
            Integer parentCount = getCount(oldPath, weights);
            Diagnostics.requireNotNull(newId);
            Diagnostics.requireNotNull(oldId);
            // parentCount counts confirmed renames seen under oldPath; with 7 confirmed and 10
            // entries in each tree, 7 ≥ 0.7 × 10 passes, while an 11-entry tree (7.7) fails.
            isSimilar = isRenameCandidate(oldPath, newPath, newId, oldId, parentCount);
            if (!isSimilar) continue;
            renamedPaths.put(oldPath, newPath);
            // Records the id of the renamed directory under its old path in the caller's rename-id
            // map.
            paths.put(oldPath, newId);
            // A confirmed rename makes the parent directories rename candidates as well.
            String oldParent = PathUtils3.getParentPath(oldPath);
            String newParent = PathUtils3.getParentPath(newPath);
            if (oldParent.length() <= 0 || newParent.length() <= 0) continue;
            queue.add(oldParent, newParent);
            incrementCount(oldParent, weights);
        }
    }

    private void incrementCount(String file, Map endFileIds) {
        // The map passed is the weights map of detectRenames; a missing key starts at 0, so the
        // first increment stores 1.
        Integer count = getCount(file, endFileIds);
        endFileIds.put(file, count + 1);
    }

    private boolean isRenameCandidate(String from, String to, CommitHash newId, CommitHash oldId, int parentCount) {
        // Both the deleted and the created tree must pass the 70 percent threshold.
        boolean isSimilar = isSimilar(oldId, parentCount, 0.7);
        if (!isSimilar) {
            return false;
        }
        isSimilar = isSimilar(newId, parentCount, 0.7);
        return isSimilar;
    }

    private boolean isSimilar(CommitHash id, int parentCount, double threshold) {
        TreeNode2 tree = new TreeNode2();
        // Reads the tree's entries so that size() can be compared with the number of confirmed
        // child renames.
        tree.readTree(repository, id, false);
        return parentCount >= tree.size() * threshold;
    }

    final Integer getCount(String key, Map weights) {
        Integer value = (Integer)weights.get(key);
        return value == null ? 0 : value;
    }

    private RenameTracker createMerger(Element oldTree, Element newTree) throws GitException {
        TreeMerger walk = new TreeMerger();
        walk.addElement(oldTree);
        walk.addElement(newTree);
        walk.setResolver(DiffFilter.CHANGED);
        RenameTracker renameWalk = new RenameTracker(repository);
        renameWalk.walkWithRenames(walk);
        // Renames are only computed when computeMoves is set; otherwise the tracker reports only
        // what the plain walk found.
        if (computeMoves) {
            renameWalk.computeRenames();
        }
        return renameWalk;
    }

    private Element createStream(Element oldTree, Collection copySources, Set changedPaths, @NotNull EditFlag filter) {
        PropertiesManager attributes = createLocalStream(copySources, changedPaths, filter);
        // The tree is wrapped with no path prefix, and the properties manager supplies the SVN
        // properties of its nodes.
        return new PrefixedNode(oldTree, attributes, "", true);
    }

    private PropertiesManager createLocalStream(Collection copySources, Set ignores, @NotNull EditFlag filter) {
        PropertiesManager attributes = new PropertiesManager(repository, session, copySources, path, getCopyRevision());
        // Providers are added in a fixed order; the SVN property handler receives the providers
        // list after every earlier handler has been added.
        attributes.addProvider(new SubmoduleHandler());
        if (GitUtils.supportsExecutable(repository)) {
            attributes.addProvider(new ExecutableBitHandler());
        }
        attributes.addProvider(new SvnSymlinkHandler(repository, session, -1, path, -1));
        if (detectCopies) {
            attributes.addProvider(new SvnIgnoreHandler(repository, path, filter));
        }
        if (detectMoves) {
            attributes.addProvider(new GitSvnExternalsHandler(repository, session, path));
        }
        if (mergeAncestry) {
            EolPropertyManager ends = new EolPropertyManager(repository, attributes.getPropertyTable(), path, filter);
            // Deleted and renamed paths get no EOL properties.
            ends.setIgnorePatterns(ignores);
            attributes.addProvider(ends);
        }
        if (detectReplacements) {
            attributes.addProvider(new SvnPropertyHandler(repository, attributes.getPropertyTable(), attributes.getProviders(), path, filter));
        }
        if (repository.getTagIndex() != null) {
            attributes.addProvider(new ObjectStoreWriter(repository, attributes.getPropertyTable(), path, filter));
        }
        // The factory lets the walk build a new manager on demand from the same inputs.
        attributes.setFactory(new SkipFilter(this, copySources, ignores, filter));
        return attributes;
    }

    private long getCopyRevision() {
        // With copyFromRevision -1 and baseRevision 40 this returns 40.
        return copyFromRevision == -1 ? baseRevision : copyFromRevision;
    }

    private boolean hasCopySource() {
        return copySource != null;
    }

    private void openOrAddDir(Set parents, DeltaEditor editor, String path, long revision, ProgressListener2 progress) {
        // A directory already present at HEAD is opened at the given revision; otherwise it is
        // added without history.
        if (parents.contains(path)) {
            progress.onEntry(revision, path, true, EventMessage.OPEN_DIRECTORY, -1);
            editor.openDir(path, revision);
        } else {
            progress.onEntry(revision, path, true, EventMessage.ADD_DIRECTORY, -1);
            editor.addDir(path, null, -1);
        }
    }

    @SneakyThrows
    private boolean pathExists(SVNRepository repository, String path, long revision) {
        try {
            // Revision -1 asks for HEAD; a null info means the path is absent. An authentication
            // failure gets its own message with the path.
            return repository.info(path, revision) != null;
        } catch (SVNAuthenticationException e) {
            throw new GitException("Authentication failed for path '" + path + "'", e);
        } catch (SVNException e) {
            throw GitException.wrap(e);
        }
    }

    private void updateRevisionProps(@NotNull SVNRepository repository, SVNCommitInfo commitInfo) {
        long commitRevision = getCommitRevision();
        // Runs only after a real commit; a skipped or vetoed commit leaves both the revision and
        // the info empty.
        if (commitRevision != -1 && commitInfo != null) {
            applyPropertyHandler(repository, true);
            try {
                String author = getAuthor();
                // Only an author that differs from the one the server recorded is rewritten, and
                // only in the two modes that set it after the transaction.
                if (author != null && !author.equals(commitInfo.getAuthor())) {
                    if (getRevpropMode() != RevpropMode.AFTER_TRANSACTION && getRevpropMode() != RevpropMode.WITHIN_AND_AFTER_TRANSACTION) {
                    } else {
                        repository.setRevisionPropertyValue(commitRevision, "svn:author", SVNPropertyValue.create(author));
                    }
                }
            } catch (SVNException e) {
                // Servers reject revision property changes without a pre-revprop-change hook, so
                // the failure is only logged and the commit still counts as done.
                Diagnostics.getLogger().info("Unable to set svn:author property for revision " + commitRevision + ", fix/create pre-revprop-change" + " hook to enable revision properties modification");
            }
            try {
                Date commitDate = getCommitDate();
                // The date is rewritten only in AFTER_TRANSACTION mode and only when it differs
                // from the recorded one; failures are logged in the same way.
                if (commitDate != null && !commitDate.equals(commitInfo.getDate()) && getDateMode() == DateMode.AFTER_TRANSACTION) {
                    repository.setRevisionPropertyValue(commitRevision, "svn:date", SVNPropertyValue.create(SVNDate.formatDate(commitDate)));
                }
            } catch (SVNException e) {
                Diagnostics.getLogger().info("Unable to set svn:date property for revision " + commitRevision + ", fix/create pre-revprop-change" + " hook to enable revision properties modification");
            }
        }
    }

    /**
     * Holds the arguments of createLocalStream so that each getSource call builds a new properties
     * manager from the same inputs, as JoinTaskFactory does for DetachedJoinTask.
     */
    private static final class SkipFilter implements TreeSource {
        private final SvnCommitOperation operation;
        private final Collection copySources;
        private final Set ignores;
        private final EditFlag filter;

        SkipFilter(SvnCommitOperation operation, Collection copySources, Set ignores, EditFlag filter) {
            this.operation = operation;
            this.copySources = copySources;
            this.ignores = ignores;
            this.filter = filter;
        }

        @Override
        public PropertiesManager getSource() {
            return operation.createLocalStream(copySources, ignores, filter);
        }
    }
}
