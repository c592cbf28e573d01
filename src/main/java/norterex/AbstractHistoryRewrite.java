/*
 * Rewrites a linear run of Mercurial commits below HEAD: it imports them as patches into a
 * temporary MQ queue, strips them while keeping a backup bundle, and lets a subclass rebuild the
 * history. executeCommand hands over to rewriteHistory. That method requires the HEAD captured at
 * construction and a clean working tree, asks determineCommits what to take, and asks
 * collectCommits, through RewriteLogVisitor, for the first-parent chain down to those commits. If
 * rewriteCommits fails, the bundle is unbundled. A finally block then removes the temporary queue
 * and, when a committed branch reference exists, points it at the new tip and checks it out.
 */
package norterex;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

abstract class AbstractHistoryRewrite extends AbstractRepositoryCommand {
    /**
     * Returns a pair. Its first element is itself a pair: the Set of commit ids to rewrite and a
     * Boolean flag passed on to collectCommits. Its second element goes unchanged to
     * rewriteCommits as its argument.
     */
    @NotNull
    protected abstract BlockSplit determineCommits(@NotNull HgRepository repository) throws NorteRexException;

    /**
     * Receives the collected commits oldest first, after the strip, a clean checkout, a purge and
     * a pop. Throwing NorteRexException makes rewriteHistory unbundle the backup and check out the
     * tip before rethrowing; the returned value becomes rewriteHistory's result.
     */
    @Nullable
    protected abstract TextSource2 rewriteCommits(@NotNull List commits, @NotNull SessionRequester requester,
                                                  @Nullable Object argument, @NotNull CommandSession session, @NotNull CommandListener listener,
                                                  @NotNull ProgressMonitor monitor) throws NorteRexException;

    /**
     * Fetches the single-revision range [n, n] for the commit's revision number;
     * SingleEntryCollector fills the one-slot array, so a slot still empty afterwards means no
     * entry came back and raises IllegalStateException.
     */
    @NotNull
    protected static LogEntry findLogEntry(@NotNull TextSource2 commitId, @NotNull HgRepository repo) throws NorteRexException {
        if (commitId == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else if (repo == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        } else {
            HgLogFetcher fetcher = new HgLogFetcher(repo);
            int revisionId = repo.getRevisionNumber(commitId);
            LogEntry[] entryHolder = new LogEntry[1];
            SingleEntryCollector visitor = new SingleEntryCollector(revisionId, entryHolder);
            fetcher.fetchRange(revisionId, revisionId, visitor, ProgressMonitor.NO_OP, CancelToken.NEVER);
            LogEntry entry = entryHolder[0];
            if (entry == null) {
                throw new IllegalStateException(String.format("@NotNull method must not return null"));
            } else {
                return entry;
            }
        }
    }

    /**
     * Walks HEAD's first-parent chain, one findLogEntry call per step, crossing off the given ids.
     * It returns as soon as all are seen and throws with the rest once the chain ends at a commit
     * without a first parent. Because the check follows the removal, an empty argument returns
     * after looking at HEAD alone. Commits reachable only through a second parent count as
     * unreachable.
     */
    protected static void checkReachable(@NotNull HgRepository repo, @NotNull TextSource2... commitIds) throws NorteRexException {
        if (repo == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else if (commitIds == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        } else {
            Set remaining = new HashSet(Arrays.asList(commitIds));

            for (TextSource2 rev = repo.requireHeadRevision(); rev != null; rev = findLogEntry(rev, repo).getParent1()) {
                remaining.remove(rev);
                if (remaining.isEmpty()) {
                    return;
                }
            }

            throw new NorteRexException("Commits " + remaining + " are not reachable from HEAD (anymore).",
                    "This may happen if the UI was not yet up-to-date. " + "Try to refresh and invoke the operation again.");
        }
    }

    /**
     * Strips the target through the strip command first and only then searches the strip-backup
     * directory under the repository's Mercurial directory. Files are taken in listing order and
     * the first one that passes both tests wins. The time test accepts files modified no earlier
     * than 3000 ms before the strip began, e.g. a start of 10000 accepts lastModified 7000 or
     * later. The name test compares against the first 8 characters of the target's value. No match
     * throws.
     */
    private static File findBackupFile(@NotNull TextSource2 target, HgRepository repository,
                                       @NotNull StripCommand extension, @NotNull CommandListener listener) throws NorteRexException {
        if (target == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else if (extension == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
        } else if (listener == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
        } else {
            // Taken before the strip so the time window covers the bundle the strip writes.
            long timeStart = System.currentTimeMillis();
            File backupDir = new File(HgRepository.getHgDir(repository.getDirectory()), "strip-backup");
            extension.strip(target, listener);
            List backupFiles = FileUtils2.listChildren(backupDir);
            Iterator backupFile = backupFiles.iterator();

            // the backup is a recent file whose name starts with the stripped commit's hash
            File backupFile1;
            do {
                if (!backupFile.hasNext()) {
                    throw new NorteRexException("Stripped revisions from the repository, but could not determine strip backup file.",
                            "Check " + backupDir + " for the backup file and restore it using 'hg bundle'.");
                }

                backupFile1 = (File) backupFile.next();
            } while (backupFile1.lastModified() < timeStart - 3000L
                    || !backupFile1.getName().startsWith(target.getValue().substring(0, 8)));

            return backupFile1;
        }
    }

    /**
     * Refuses to run while patches are applied. It reads the active queue, then creates and
     * selects norterex-N with the smallest N from 1 not already listed, e.g. with norterex-1 and
     * norterex-3 present it picks norterex-2. The pair returned holds the previous queue first and
     * the new one second, which is the order removePatchQueue reads.
     */
    private static BlockSplit createPatchQueue(HgRepository repo, PatchQueueCommand patchQueue,
                                               CommandListener listener) throws NorteRexException {
        QueueState state = repo.getWorkingState();
        if (!state.getApplied().isEmpty()) {
            throw new NorteRexException("Patches are applied already.",
                    "To change the history, " + AppLocations.getSecondaryPath()
                            + " requires either no or only unapplied patches " + "in the patch queue.");
        } else {
            List queues = state.getQueue();
            String oldQueue = "norterex-";
            int newQueue;
            // first unused queue number
            for (newQueue = 1; queues.contains("norterex-" + newQueue); ++newQueue) ;
            oldQueue = state.getActive();
            if (oldQueue == null) {
                throw new NorteRexException("Could not determine active queue.", "This indicates a problem with the MQ-extension.");
            } else {
                String queueName = "norterex-" + newQueue;
                patchQueue.createQueue(queueName, listener);
                patchQueue.selectQueue(queueName, listener);
                return new BlockSplit(oldQueue, queueName);
            }
        }
    }

    /**
     * Undoes createPatchQueue: it pops if anything is still applied, reselects the earlier queue
     * (first of the pair) and then purges the temporary one (second).
     */
    private static void removePatchQueue(HgRepository repo, PatchQueueCommand patchQueue,
                                         BlockSplit queues, CommandListener listener) throws NorteRexException {
        QueueState state = repo.getWorkingState();
        if (!state.getApplied().isEmpty()) {
            patchQueue.pop(listener);
        }

        patchQueue.selectQueue((String) queues.getFirst(), listener);
        patchQueue.purgeQueue((String) queues.getSecond(), listener);
    }

    private static void requireCleanWorkingTree(CommandSession session) throws NorteRexException {
        if (!session.status().isClean()) {
            throw new NorteRexException("The working tree has local changes.", "To rearrange commits, the working tree must be clean.");
        }
    }

    /**
     * Walks the log from the tip down to revision 0 with RewriteLogVisitor, which records every
     * visited commit's children in ancestry, puts the matched chain commits in ordered and the
     * returned list in visited. Any ordered commit with more than one recorded child aborts the
     * rewrite. The assertion then checks that every requested id was met on the chain. The input
     * set is copied into pending, so the visitor's removals leave the caller's set intact.
     */
    private static List collectCommits(Set commitIds, boolean keepGoing,
                                       @NotNull CommandSession session) throws NorteRexException {
        if (session == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
        } else {
            HgRepository repository = session.getSession();
            List visited = new ArrayList();
            List ordered = new ArrayList();
            Set pending = new HashSet(commitIds);
            // The tip and revision 0 only bound the walk; the visitor decides when it stops.
            int tipRevision = repository.getRevisionNumber(repository.requireTipRevision());
            FileSet ancestry = FileSet.create();
            session.logFetcher().fetchRange(tipRevision, 0,
                    new RewriteLogVisitor(repository, ancestry,
                            pending, ordered, keepGoing, visited), ProgressMonitor.NO_OP, CancelToken.NEVER);
            Iterator multipleAncestors = ordered.iterator();

            TextSource2 ancestor;
            do {
                if (!multipleAncestors.hasNext()) {
                    Assertions.check(ordered.containsAll(commitIds));
                    return visited;
                }

                ancestor = (TextSource2) multipleAncestors.next();
            } while (ancestry.get(ancestor).size() <= 1);

            throw new NorteRexException("Can't rewrite commit " + ShortSha.shortenSource(ancestor)
                    + " because it has multiple descendants.");
        }
    }

    /**
     * Captures the head commit known when the command is built; rewriteHistory compares it with
     * the repository's current head to reject a selection made on a stale view.
     */
    protected AbstractHistoryRewrite(@NotNull RepoState repoState, @NotNull CommandCallback3 callback) {
        super(repoState, callback);
        if (repoState == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else if (callback == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        }
        headRevision = repoState.getHeadCommit();
    }

    protected TextSource2 rewriteHistory(@NotNull RepositoryRoot repository, @NotNull SessionFactory sessionFactory,
                                         @NotNull CommandListener commandListener, @NotNull ProgressMonitor progressMonitor) throws NorteRexException {
        if (repository == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else if (sessionFactory == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        } else if (commandListener == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
        } else if (progressMonitor == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
        } else {
            // Released in the outer finally whatever happens below.
            CommandSession session = sessionFactory.create(repository);

            TextSource2 detachedHead;
            try {
                progressMonitor.setText(DialogStrings.appendEllipsis("Checking working directory"));
                HgRepository hgRepository = session.getSession();
                // A differing HEAD means the commits chosen by the caller may no longer be the
                // right ones.
                if (!Objects.equals(hgRepository.getHeadRevision(), headRevision)) {
                    throw new OutdatedCommitsException();
                }

                requireCleanWorkingTree(session);
                progressMonitor.setText(DialogStrings.appendEllipsis("Determining commits to rewrite"));
                BlockSplit commitsToRewrite = determineCommits(hgRepository);
                // The returned list runs from HEAD downward, newest first.
                List collectedCommits = AbstractHistoryRewrite.collectCommits((Set) ((BlockSplit)
                                        commitsToRewrite.getFirst()).getFirst(),
                        ((Boolean) ((BlockSplit) commitsToRewrite.getFirst()).getSecond()).booleanValue(),
                        session);
                PatchQueueCommand patchQueue = session.patchQueue();
                // Read before any history change so the same reference can be set to the rewritten
                // tip in the finally block.
                RefName headBranch = hgRepository.getCommittedBranch();
                progressMonitor.setText(DialogStrings.appendEllipsis("Preparing patch queue"));
                // Created outside the inner try, so a failure here leaves no queue for the finally
                // block to remove.
                BlockSplit queueNames = createPatchQueue(hgRepository, patchQueue, commandListener);

                try {
                    progressMonitor.setText(DialogStrings.appendEllipsis("Importing patches"));
                    Map commitToPatch = new HashMap();
                    Iterator patchName = collectedCommits.iterator();

                    TextSource2 commitId;
                    // Each commit, newest first, is imported as a patch named after its revision
                    // number, e.g. revision 42 becomes patch "42". Right after each import, the
                    // first entry of the applied list is recorded as that commit's patch for
                    // SessionRequester.
                    while (patchName.hasNext()) {
                        commitId = (TextSource2) patchName.next();
                        int staleRef = hgRepository.getRevisionNumber(commitId);
                        patchQueue.importPatch(staleRef, String.valueOf(staleRef), commandListener);
                        commitToPatch.put(commitId, hgRepository.getWorkingState().getApplied().get(0));
                    }

                    // From here the list runs oldest first, which is the order rewriteCommits
                    // receives and why index 0 is the commit handed to the strip.
                    Collections.reverse(collectedCommits);
                    progressMonitor.setText(DialogStrings.appendEllipsis("Backing up original commits"));
                    // Strips the oldest collected commit, which in Mercurial also removes its
                    // descendants; the bundle found is what a failure restores from.
                    File backupFile = findBackupFile((TextSource2) collectedCommits.get(0), hgRepository,
                            session.strip(), commandListener);
                    // A clean checkout of the new HEAD plus a purge of untracked files leaves a
                    // pristine working tree before rewriteCommits runs.
                    session.update().update(CheckoutMode.CLEAN, new LabeledValue(hgRepository.requireHeadRevision()),
                            commandListener, progressMonitor, CancelToken.NEVER);
                    session.purge().purge(commandListener, CancelToken.NEVER);

                    try {
                        patchQueue.pop(commandListener);
                        detachedHead = rewriteCommits(collectedCommits, new SessionRequester(patchQueue, commitToPatch,
                                hgRepository), commitsToRewrite.getSecond(), session, commandListener, progressMonitor);
                    } catch (NorteRexException exception) {
                        // restore the stripped commits from the backup
                        session.unbundle().unbundle(backupFile, commandListener);
                        // The unbundled commits are checked out through the tip, and the original
                        // exception is rethrown unchanged.
                        session.update().update(CheckoutMode.CLEAN, new LabeledValue(hgRepository.requireTipRevision()),
                                commandListener, progressMonitor, CancelToken.NEVER);
                        throw exception;
                    }
                } finally {
                    // Runs on success and failure alike, so once created the temporary queue does
                    // not outlive the command.
                    removePatchQueue(hgRepository, patchQueue, queueNames, commandListener);
                    // Without a committed branch reference, the working copy stays where the
                    // rewrite or the restore left it.
                    if (headBranch != null) {
                        session.bookmark().setBookmark(headBranch, hgRepository.requireTipRevision(), commandListener, CancelToken.NEVER);
                        session.update().update(CheckoutMode.CLEAN, headBranch, commandListener, progressMonitor, CancelToken.NEVER);
                    }

                }
            } finally {
                session.release();
            }

            // The subclass result, which may be null.
            return detachedHead;
        }
    }

    /**
     * The target must be a SessionFactory; any other type fails the cast with ClassCastException.
     */
    @Override
    protected TextSource2 executeCommand(@NotNull RepositoryRoot repo, @NotNull Object target,
                                         @NotNull CommandListener listener, @NotNull ProgressMonitor monitor) throws NorteRexException {
        if (repo == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else if (target == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        } else if (listener == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
        } else if (monitor == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
        } else {
            return rewriteHistory(repo, (SessionFactory) target, listener, monitor);
        }
    }

    /**
     * Head commit seen at construction; only read, never reassigned.
     */
    private final TextSource2 headRevision;
}
