/*
 * Chooses what to compare for a selection of changed items and schedules the work. A selection of
 * exactly two can become a compare of the two files with each other, using HEAD for a missing or
 * removed file; otherwise comparable items are shown one by one with a mode derived from
 * ChangeFlags. Each mode becomes one pair of sides handed to a CompareFilesTask on the scheduler,
 * or a CompareWorkingTreeTask when two files sit under different roots. The dialog callbacks come
 * back in through compareSelected, showChanges and compareChange.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Decides how each selected item should be compared and schedules the compare tasks.
 */
public final class FileCompareActions {
    private final CompareLauncher2 repository;
    private final IndexChecker indexChecker;
    private final DateFormats2 diffSettings;
    private final DialogParent dialogParent;
    private final TaskScheduler jobRunner;
    private final EnvironmentFactory environmentFactory;
    private final EdtHolder uiContext;

    public FileCompareActions(CompareLauncher2 repository, IndexChecker indexChecker,
                              DateFormats2 diffSettings, DialogParent executor, TaskScheduler jobRunner,
                              EnvironmentFactory environmentFactory, EdtHolder uiContext) {
        this.repository = repository;
        this.indexChecker = indexChecker;
        this.diffSettings = diffSettings;
        this.dialogParent = executor;
        this.jobRunner = jobRunner;
        this.environmentFactory = environmentFactory;
        this.uiContext = uiContext;
    }

    /**
     * Returns the file path of the given item's source, or null if there is no
     * source or the source is shallow.
     */
    @Nullable
    public UnixPath getFile(ItemDetail item) {
        RefKey source = item.getSource();
        if (source == null) {
            return null;
        }

        return source.isShallow() ? null : source.getFrom();
    }

    /**
     * Compares the changeset's file in the given mode.
     */
    public void compare(Changeset changeset, DiffMode mode) {
        // Whitespace is ignored on this path.
        runCompare(changeset, mode, true);
    }

    /**
     * Tells whether the selection contains a comparable item or consists of exactly two items.
     */
    public boolean shouldCompare(@NotNull Collection collection) {
        for (ItemDetail item : (Collection<ItemDetail>) collection) {
            if (isComparable(item)) {
                return true;
            }
        }

        // Two items count even when neither is comparable, because handleSelection can still
        // compare them with each other.
        return collection.size() == 2;
    }

    /**
     * Handles compare and show changes for a selection of items.
     */
    public boolean handleSelection(@NotNull Collection collection) {
        List list = filterComparable(collection);
        // For example, three items with two comparable show changes for those two; two items with
        // one comparable are compared directly; two comparable items ask which compare to run; any
        // count other than two with none comparable returns false.
        if (collection.size() != 2) {
            if (list.size() > 0) {
                showChanges(list);
                return true;
            }

            return false;
        } else if (list.size() != 2) {
            this.compareSelected(collection);
            return true;
        } else {
            new TwoButtonDialog("Compare", "Should the selected two files be compared with each other?",
                    "The files can be compared to their repository content or to each other.",
                    "Compare with Each Other", "Compare with Repository", true, false, this.dialogParent
            ).show(new CompareSelectionCallback(this, collection, list));
            return true;
        }
    }

    /**
     * Compares each selected item with a mode inferred from its change flags.
     */
    private void showEachDiff(List list) {
        // A single item goes through compareSingle, which may use its source path or ask about a
        // conflict; several items never prompt.
        if (list.size() == 1) {
            this.compareSingle((ItemDetail) list.get(0));
        } else {
            // Modes are gathered first and scheduled after; HashMap iteration starts the tasks in
            // no set order, and items equal under equals keep only one entry.
            Map map = new HashMap();

            for (Object o : list) {
                ItemDetail key = (ItemDetail) o;
                ChangeFlags flags = new ChangeFlags(key);
                DiffMode mode;
                // Added and conflicted falls back to working tree vs HEAD here, where
                // compareSingle asks through a dialog instead.
                if (flags.isAdded && flags.isConflicted) {
                    mode = DiffMode.workingTreeVsHead;
                } else if (flags.isAdded && flags.isChanged) {
                    mode = DiffMode.workingTreeVsIndex;
                } else if (flags.isConflicted && !this.indexChecker.hasIndex()) {
                    mode = DiffMode.indexVsHead;
                } else {
                    mode = DiffMode.workingTreeVsHead;
                }

                map.put(key, mode);
            }

            for (Object o : map.entrySet()) {
                Map.Entry entry = (Map.Entry) o;
                // Several items are compared without ignoring whitespace, unlike the single-item
                // path.
                this.compareChange((ItemDetail) entry.getKey(), (DiffMode) entry.getValue(),
                        false);
            }
        }
    }

    private void runCompare(Changeset changeset, DiffMode mode, boolean ignoreWhitespace) {
        UnixPath path = changeset.getRepoPath();

        List list;
        // The older version is the left side in each mode: index before working tree, HEAD before
        // working tree, HEAD before index.
        if (mode == DiffMode.workingTreeVsIndex) {
            CompareSide left = CompareSide.ofIndex(path);
            CompareSide right = CompareSide.ofWorkingTree(path);
            list = Collections.singletonList(new BlockSplit(left, right));
        } else if (mode == DiffMode.workingTreeVsHead) {
            CompareSide left = CompareSide.ofHead(path);
            CompareSide right = CompareSide.ofWorkingTree(path);
            list = Collections.singletonList(new BlockSplit(left, right));
        } else {
            // Any other mode has no side pair and is rejected.
            if (mode != DiffMode.indexVsHead) {
                throw new RegistrationException();
            }

            CompareSide left = CompareSide.ofHead(path);
            CompareSide right = CompareSide.ofIndex(path);
            list = Collections.singletonList(new BlockSplit(left, right));
        }

        // The root comes from the changeset, so the task reads its files from that repository.
        jobRunner.schedule(new CompareFilesTask(list, repository, changeset.getRoot(),
                ignoreWhitespace, environmentFactory, diffSettings, uiContext));
    }

    private void compareTwo(Changeset first, boolean firstInHead, Changeset second,
                            boolean secondInHead) {
        Changeset left = first;
        Changeset right = second;
        boolean leftInHead = firstInHead;
        boolean rightInHead = secondInHead;
        // When only the second item is in HEAD the pair is swapped to put HEAD on the left, e.g.
        // (working, HEAD) becomes (HEAD, working), while (HEAD, HEAD) or (working, working) keep
        // the given order.
        if (!firstInHead && secondInHead) {
            Changeset tmp = first;
            left = second;
            right = tmp;
            leftInHead = true;
            rightInHead = false;
        }

        // CompareFilesTask opens one environment for one root, so files under different roots go
        // to CompareWorkingTreeTask instead.
        if (!DirectoryRepository.sameRoot(left.getRoot(), right.getRoot())) {
            jobRunner.schedule(new CompareWorkingTreeTask(left, leftInHead, right, rightInHead,
                    this.repository, this.environmentFactory, this.dialogParent));
        } else {
            CompareSide leftSide = leftInHead ? CompareSide.ofHead(left.getRepoPath())
                    : CompareSide.ofWorkingTree(left.getRepoPath());
            CompareSide rightSide = rightInHead ? CompareSide.ofHead(right.getRepoPath())
                    : CompareSide.ofWorkingTree(right.getRepoPath());
            List list = Collections.singletonList(new BlockSplit(leftSide, rightSide));
            jobRunner.schedule(new CompareFilesTask(list, repository, left.getRoot(),
                    true, environmentFactory, diffSettings, uiContext));
        }
    }

    private void compareSingle(ItemDetail item) {
        UnixPath path = getFile(item);
        // With a source path, the source's HEAD content is compared with the working tree file at
        // the item's own path, under the root that path reports.
        if (path != null) {
            KeyedSource es = item.getPath();
            CompareSide left = CompareSide.ofHead(path);
            CompareSide right = CompareSide.ofWorkingTree(es.getRepoPath());
            jobRunner.schedule(new CompareFilesTask(Collections.singletonList(new BlockSplit(left, right)),
                repository, es.getSource(), true, environmentFactory, diffSettings, uiContext));
        } else {
            ChangeFlags flags = new ChangeFlags(item);
            // Added and conflicted items get a ConflictTask carrying the file name, whose callback
            // runs the compare in the mode it holds.
            if (flags.isAdded && flags.isConflicted) {
                ConflictTask task = new ConflictTask(item.getPath().getName(), dialogParent);
                task.setCallback(new CompareTaskCallback(this, item, task));
            } else {
                DiffMode mode;
                // Checked in order: added and changed uses the index, conflicted without an index
                // uses index vs HEAD, and anything else uses working tree vs HEAD.
                if (flags.isAdded && flags.isChanged) {
                    mode = DiffMode.workingTreeVsIndex;
                } else if (flags.isConflicted && !indexChecker.hasIndex()) {
                    mode = DiffMode.indexVsHead;
                } else {
                    mode = DiffMode.workingTreeVsHead;
                }

                compareChange(item, mode, true);
            }
        }
    }

    void compareChange(ItemDetail change, DiffMode mode, boolean ignoreWhitespace) {
        runCompare(change.getPath(), mode, ignoreWhitespace);
    }

    /**
     * Between the given two items uses HEAD or the working tree as the
     * operands of the compare.
     */
    final void compareSelected(Collection collection) {
        // Needs at least two items; only the first two in iteration order are used.
        Iterator iterator = collection.iterator();
        ItemDetail first = (ItemDetail) iterator.next();
        ItemDetail second = (ItemDetail) iterator.next();
        boolean firstInHead = isMissingFile(first);
        boolean secondInHead = isMissingFile(second);
        this.compareTwo(first.getPath(), firstInHead, second.getPath(), secondInHead);
    }

    /**
     * Tells whether the item has no working tree file, so its HEAD version is used for the compare.
     */
    private boolean isMissingFile(ItemDetail item) {
        FileStatusType af = item.getFileStatusType();
        return af == FileStatusType.MISSING || af == FileStatusType.REMOVED;
    }

    private List filterComparable(Collection collection) {
        List list = new ArrayList(collection.size());

        for (Object o : collection) {
            ItemDetail item = (ItemDetail) o;
            if (this.isComparable(item)) {
                list.add(item);
            }
        }

        return list;
    }

    /**
     * Comparable when the file or submodule is modified and not intent-to-add, when a modified or
     * unchanged index entry has an unchanged file or a submodule with new commits, or otherwise
     * whenever there is no submodule detail.
     */
    private boolean isComparable(ItemDetail item) {
        FileStatusType af = item.getFileStatusType();
        IndexStatusType key = item.getKey();
        SubmoduleStatusType detail = item.getDetail();
        if ((detail == SubmoduleStatusType.UNINITIALIZED || FileStatusType.isModifiedKind(af))
                && key != IndexStatusType.INTENT_TO_ADD) {
            return true;
        } else if ((key == IndexStatusType.MODIFIED || key == IndexStatusType.UNCHANGED)
                && (FileStatusType.isUnchangedKind(af) || detail == SubmoduleStatusType.NEW_COMMITS)) {
            return true;
        } else {
            if (detail != null) {
                return false;
            } else {
                return true;
            }
        }
    }

    void showChanges(List list) {
        // The count goes through OpenFilesGuard first, and showEachDiff runs as its callback.
        OpenFilesGuard.checkOpenLimitWithDetail(list.size(), "Show Changes", "show changes for",
                "Show Changes", () -> this.showEachDiff(list), this.dialogParent);
    }
}
