/*
 * Background command that collects the ignore files governing a repository and shows them in an
 * edit dialog on the UI thread. It scans the whole working tree to gather exclude rules, then
 * buildIgnoreTree links each rules object to its parent's entry. For each entry it records which
 * rule, if any, decides the state of the selected path. A shared map keeps shared parents from
 * being built twice, and a holder captures the top entry that the dialog receives. Confirming the
 * dialog opens the chosen file and afterwards lets the runner handle the repository directory.
 */
package norterex;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class IgnoreFileCommand implements ChangeListenerSet {

    final GitRepoSnapshot repository;
    /**
     * Selected repository path whose ignore state is matched, or null; with null no rules get a
     * match result or pattern.
     */
    private final UnixPath baseRef;
    /**
     * Passed as the match flag for the selected path itself; every other ancestor is matched with
     * true.
     */
    private final boolean fromCurrent;
    final EditorDependencies context;
    final FileHandler2 gitRunner;
    final TaskQueue dispatcher;

    public IgnoreFileCommand(@NotNull GitRepoSnapshot repository, @Nullable UnixPath baseRef, boolean fromCurrent, EditorDependencies context, FileHandler2 gitRunner, TaskQueue dispatcher) {
        this.repository = repository;
        this.baseRef = baseRef;
        this.fromCurrent = fromCurrent;
        this.context = context;
        this.gitRunner = gitRunner;
        this.dispatcher = dispatcher;
    }

    public EdtResult revealIgnoreFiles(@NotNull final EnvironmentFactory environmentFactory, @NotNull ProgressMonitor progressMonitor, @NotNull CancelToken cancelToken, @NotNull DialogParent dialogParent) throws NorteRexException {
        // Receives the top entry of the status tree from buildIgnoreTree; stays empty when no
        // rules object has a backing file.
        ValueHolder2 valueHolder = new ValueHolder2();

        try (ClientEnvironment environment = environmentFactory.createClientEnvironment(repository)) {
            GitRepositoryHandle repository6 = environment.getGitRepo();
            if (!repository6.isValid()) {
                throw new NorteRexException("Repository is not valid.");
            }
            ScanFactory scanFactory = ScanFactory.of(UnixPath.ROOT, DepthLevel.INFINITY);
            ScanOptions scanOptions = new ScanOptions(true, false);
            // Scanning the tracked files from the root at infinite depth fills the scanner's
            // exclude rules, which are read right after.
            WorkingTreeScanner workingTreeScanner = WorkingTreeScanner.create(scanFactory, new RepoSession(repository6, environment.getGitCommand(), scanOptions), CancelFlag.DUMMY);
            HashMap map = new HashMap();
            workingTreeScanner.scan(workingTreeScanner.getTrackedFiles(), StatusListener.NOOP);
            IgnoreFilter ignoreFilter = workingTreeScanner.getExcludeRules();
            try {
                // Root rules are handled first, then the rules of every cached directory; the
                // shared map returns entries already built for common parents.
                IgnoreRules ignoreRules = ignoreFilter.rulesAt(UnixPath.ROOT);
                if (ignoreRules != null) {
                    buildIgnoreTree(ignoreRules, map, valueHolder);
                }

                for (UnixPath unixPath : ignoreFilter.getCachedKeys()) {
                    ignoreRules = ignoreFilter.rulesAt(unixPath);
                    buildIgnoreTree(ignoreRules, map, valueHolder);
                }
            } catch (IOException e) {
                throw new NorteRexException(e);
            }
            IgnoreStatusText ignoreStatusText = (IgnoreStatusText) valueHolder.getValue();
            // An empty holder means no rules object had a file, so an error dialog is returned
            // instead of the editor.
            if (ignoreStatusText == null) {
                return errorParent -> Dialogs.showErrorAsync(IgnoreStrings.getEditIgnoreTitle(), "No ignore files found.", "There seems to be no Git ignore file for your repository.", false, errorParent);
            }
            // Either result runs later with its own dialog owner; the reveal handler still reports
            // failures to the dialogParent given to this method.
            return dialogOwner -> {
                RevealErrorHandler revealErrorHandler = new RevealErrorHandler(this, context.getSessionState(), dialogParent);
                EditIgnoreFileDialog dialog = new EditIgnoreFileDialog(ignoreStatusText, baseRef, revealErrorHandler, context.getFrameManager().getTextResolver(), dialogOwner);
                OpenIgnoreFileTask openIgnoreFileTask = new OpenIgnoreFileTask(this, dialog);
                dialog.show(openIgnoreFileTask);
            };

        }
    }

    /**
     * Returns the status entry for rules, building it and its ancestors' entries on first use, or
     * null for rules without a file. The entry is stored in map before recursing so a parent
     * reached again is reused. When the parent has an entry, this entry is registered on it via
     * setIgnoredBy; when there is no parent, or the parent has no file, this entry goes into
     * valueHolder as the top. Example: rules at a/ with root rules, both with files, builds a,
     * then root (which fills the holder), then root.setIgnoredBy(a).
     */
    @Nullable
    private IgnoreStatusText buildIgnoreTree(@NotNull IgnoreRules rules, @NotNull Map map, @NotNull ValueHolder2 valueHolder) {
        IgnoreRules parent = rules.getParent();
        if (rules.getFile() == null) {
            // Rules without a file are expected only at the top, with no parent.
            Assertions.check(parent == null);
            return null;
        }
        IgnoreStatusText ignoreStatusText = (IgnoreStatusText) map.get(rules);
        // A cached entry is returned without touching the holder again.
        if (ignoreStatusText != null) {
            return ignoreStatusText;
        }
        IgnoreResult ignoreResult = null;
        IgnorePattern ignorePattern = null;
        if (baseRef != null) {
            // the first ancestor of the base path that these rules match decides the result
            Iterator iterator = PathUtils2.ancestors(baseRef).iterator();

            while (true) {
                if (iterator.hasNext()) {
                    UnixPath unixPath = (UnixPath) iterator.next();
                    ValueHolder2 patternHolder = new ValueHolder2();
                    // When the iterated path equals baseRef the flag is fromCurrent; for any other
                    // ancestor it is true.
                    IgnoreResult result = rules.match(unixPath, !unixPath.equals(baseRef) || fromCurrent, patternHolder);
                    if (result == null) {
                        // A null result means these rules say nothing about this path, so the next
                        // ancestor is tried; if none match, result and pattern stay null.
                        continue;
                    }
                    ignoreResult = result;
                    ignorePattern = (IgnorePattern) patternHolder.getValue();
                }
                break;
            }
        }
        ignoreStatusText = new IgnoreStatusText(rules, ignoreResult, ignorePattern);
        map.put(rules, ignoreStatusText);
        if (parent == null) {
            valueHolder.setValue(ignoreStatusText);
            return ignoreStatusText;
        } else {
            IgnoreStatusText parentStatusText = this.buildIgnoreTree(parent, map, valueHolder);
            if (parentStatusText != null) {
                parentStatusText.setIgnoredBy(ignoreStatusText);
            } else {
                valueHolder.setValue(ignoreStatusText);
            }

            return ignoreStatusText;
        }
    }

    @Override
    public EdtResult run(@NotNull Object o, @NotNull ProgressMonitor progressMonitor, @NotNull CancelToken cancelToken, @NotNull DialogParent dialogParent) throws NorteRexException {
        // Entry point from the task queue; the argument must be an EnvironmentFactory or the cast
        // fails.
        return revealIgnoreFiles((EnvironmentFactory) o, progressMonitor, cancelToken,
                dialogParent);
    }
}
