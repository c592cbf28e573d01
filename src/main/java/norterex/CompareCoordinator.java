/*
 * Coordinates file comparison, conflict solving and external tool launching for changesets.
 * Compare and conflict requests choose either an external program or a built-in window from
 * settings. For built-in windows, the method returns an EdtResult that the caller runs later with
 * a dialog parent; it returns null when the work is already done or was declined. External tools
 * get an environment built from registry variables, then caller values, then fixed overrides. They
 * run either on the calling thread or through the task context with a completion callback.
 * Subclasses supply the conflict task runner and the revision wrapping of compare sources.
 */
package norterex;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class CompareCoordinator implements CompareViewFactory, CompareLauncher2, RemoteCatalog {
    /**
     * Read once at class load; the default is 60000 ms, so tools started through runWithCallback get up to
     * one minute before the refresh callback runs.
     */
    private static final long refreshTimeout = new ToolRefreshConfig().getValue();
    private static final Logger2 logger = LoggerFactory.getLogger("norterex.compare");

    /**
     * Keys under which openCompare stores the absolute paths of the left and right working files
     * for an external compare tool.
     */
    public static final ToolVariable leftLocalFileSpec = new ToolVariable("leftLocalFile", "Left Local File");
    public static final ToolVariable rightLocalFileSpec = new ToolVariable("rightLocalFile", "Right Local File");

    private final SuppressionStore fileStore;
    private final DiffPanelProvider taskRunner;
    private final FileCompareSettings toolResolver;
    private final ConflictOptions conflictPolicy;
    private final ToolRegistry externalToolRegistry;
    private final MergeSettings viewSettings;
    private final DocumentPair textOptions;
    final EventBus uiContext;
    final ServiceProvider2 sessionContext;
    private final ItemFactory fileStateResolver;
    final FrameManager parentWindow;
    /**
     * Built in the constructor from the settings holder, which is not otherwise kept, and shared
     * by both conflict solver contexts.
     */
    private final LocationAdapter bufferPool;
    /**
     * Copied into a process environment by applyEnvironment after registry and caller values, so
     * these entries replace any same-named keys.
     */
    private final Map environmentOverrides;
    private final BinaryFileDetector textFileOpener;
    private final CompareActionsProvider compareOptions;
    private final CommitFilter mergeOptions;

    /**
     * Supplies the runner used around conflict resolution. The conflict create method calls it
     * with the CompareRequest's repository changeset.
     */
    protected abstract ConflictTaskRunner createResolver(Changeset changeset, CommandHost commandHost);

    /**
     * Lets a subclass decorate a compare side that has both a document and a repository. It is
     * called only from attachRevision, with a ReportingWriter over the two.
     */
    protected abstract CompareSource wrapWithRevision(@NotNull CompareSource compareSource,
            @NotNull Exporter exporter);

    protected CompareCoordinator(@NotNull CompareActionsProvider compareOptions,
            @NotNull DocumentPair textOptions,
            @NotNull CommitFilter mergeOptions,
            @NotNull EventBus uiContext,
            @NotNull FrameManager parentWindow,
            ItemFactory fileStateResolver,
            @NotNull BinaryFileDetector textFileOpener,
            @NotNull FileCompareSettings toolResolver,
            @NotNull ConflictOptions conflictPolicy,
            @NotNull ToolRegistry externalToolRegistry,
            @NotNull MergeSettings viewSettings,
            @NotNull SettingsHolder settingsHolder,
            @NotNull ServiceProvider2 sessionContext,
            @NotNull SuppressionStore fileStore,
            @NotNull DiffPanelProvider taskRunner,
            @NotNull Map environmentOverrides) {
        // Each message names the zero-based parameter position. Position 5, fileStateResolver, has
        // no check and is stored as given.
        if (compareOptions == null) {
            throw new IllegalArgumentException(
                    String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        if (textOptions == null) {
            throw new IllegalArgumentException(
                    String.format("Argument %s for @NotNull parameter must not be null", "1"));
        }
        if (mergeOptions == null) {
            throw new IllegalArgumentException(
                    String.format("Argument %s for @NotNull parameter must not be null", "2"));
        }
        if (uiContext == null) {
            throw new IllegalArgumentException(
                    String.format("Argument %s for @NotNull parameter must not be null", "3"));
        }
        if (parentWindow == null) {
            throw new IllegalArgumentException(
                    String.format("Argument %s for @NotNull parameter must not be null", "4"));
        }
        if (textFileOpener == null) {
            throw new IllegalArgumentException(
                    String.format("Argument %s for @NotNull parameter must not be null", "6"));
        }
        if (toolResolver == null) {
            throw new IllegalArgumentException(
                    String.format("Argument %s for @NotNull parameter must not be null", "7"));
        }
        if (conflictPolicy == null) {
            throw new IllegalArgumentException(
                    String.format("Argument %s for @NotNull parameter must not be null", "8"));
        }
        if (externalToolRegistry == null) {
            throw new IllegalArgumentException(
                    String.format("Argument %s for @NotNull parameter must not be null", "9"));
        }
        if (viewSettings == null) {
            throw new IllegalArgumentException(
                    String.format("Argument %s for @NotNull parameter must not be null", "10"));
        }
        if (settingsHolder == null) {
            throw new IllegalArgumentException(
                    String.format("Argument %s for @NotNull parameter must not be null", "11"));
        }
        if (sessionContext == null) {
            throw new IllegalArgumentException(
                    String.format("Argument %s for @NotNull parameter must not be null", "12"));
        }
        if (fileStore == null) {
            throw new IllegalArgumentException(
                    String.format("Argument %s for @NotNull parameter must not be null", "13"));
        }
        if (taskRunner == null) {
            throw new IllegalArgumentException(
                    String.format("Argument %s for @NotNull parameter must not be null", "14"));
        }
        if (environmentOverrides == null) {
            throw new IllegalArgumentException(
                    String.format("Argument %s for @NotNull parameter must not be null", "15"));
        }
        this.compareOptions = compareOptions;
        this.mergeOptions = mergeOptions;
        this.toolResolver = toolResolver;
        this.conflictPolicy = conflictPolicy;
        this.externalToolRegistry = externalToolRegistry;
        this.viewSettings = viewSettings;
        this.sessionContext = sessionContext;
        this.textOptions = textOptions;
        this.uiContext = uiContext;
        this.fileStateResolver = fileStateResolver;
        this.parentWindow = parentWindow;
        this.textFileOpener = textFileOpener;
        this.fileStore = fileStore;
        this.taskRunner = taskRunner;
        this.environmentOverrides = environmentOverrides;
        this.bufferPool = new LocationAdapter(settingsHolder);
    }

    @Override
    @NotNull
    public final Identified create(@NotNull Changeset changeset, boolean isRevision) {
        if (changeset == null) {
            throw new IllegalArgumentException(
                    String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        // The result's name is used as an encoding by fillFileProperties and as the name handed to
        // an external conflict solver. A null result becomes an IllegalStateException.
        final Identified identified = this.fileStateResolver.create(changeset, isRevision);
        if (identified == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return identified;
    }

    @Override
    public boolean canCompare(String comparatorName) {
        // True only for comparators that openCompare hands to an outside program, either as a
        // pairwise compare tool or as a viewer started once per file.
        final FileComparator comparer = this.toolResolver.findComparator(comparatorName);
        return comparer.isExternal() || comparer.isExternalViewer();
    }

    @Override
    @Nullable
    public final EdtResult openCompare(@NotNull CompareSource left, @NotNull CompareSource right,
            @NotNull String label, boolean ignoreEmptyDiffs, @NotNull DialogParent parent) {
        if (left == null) {
            throw new IllegalArgumentException(
                    String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        if (right == null) {
            throw new IllegalArgumentException(
                    String.format("Argument %s for @NotNull parameter must not be null", "1"));
        }
        if (label == null) {
            throw new IllegalArgumentException(
                    String.format("Argument %s for @NotNull parameter must not be null", "2"));
        }
        if (parent == null) {
            throw new IllegalArgumentException(
                    String.format("Argument %s for @NotNull parameter must not be null", "4"));
        }
        // The comparator is chosen by the label. The empty-diff check runs before every branch, so
        // an identical pair can end the call with null before anything starts.
        final FileComparator comparer = this.toolResolver.findComparator(label);
        // shouldOpenCompare returns false only when the contents match ignoring line endings and
        // either the flag is false or the user declines the prompt.
        if (!shouldOpenCompare(left, right, ignoreEmptyDiffs, parent)) {
            return null;
        }
        // One tool call receives both files, and the working-file paths are also exposed as the
        // leftLocalFile and rightLocalFile variables. Nothing is left for the caller to run.
        if (comparer.isExternal()) {
            // Each encoding is read from its own source.
            final String leftEncoding = left.getTextContents().getName();
            final String rightEncoding = right.getTextContents().getName();
            final File localLeft = left.getFile();
            final File localRight = right.getFile();
            final File tmpDirLeft = left.getWorkingFile();
            final File tmpDirRight = right.getWorkingFile();
            final Map variables = new HashMap();
            CompareCoordinator.leftLocalFileSpec.putValue(tmpDirLeft.getAbsolutePath(), variables);
            CompareCoordinator.rightLocalFileSpec.putValue(tmpDirRight.getAbsolutePath(), variables);
            FileComparator.compareExternalFiles(comparer, localLeft, leftEncoding, left.getShortName(), localRight,
                    rightEncoding, right.getShortName(), this.taskRunner.getSettings(), parent, variables).execute();
            return null;
        }
        // A viewer takes one file, so it is started twice, left first.
        if (comparer.isExternalViewer()) {
            FileComparator
                    .compareExternalFile(comparer, left.getFile(), this.taskRunner.getSettings(), parent)
                    .execute();
            FileComparator
                    .compareExternalFile(comparer, right.getFile(), this.taskRunner.getSettings(), parent)
                    .execute();
            return null;
        }
        // The status source, the store and the revision-wrapped sources are resolved at call time;
        // only window creation is deferred into the returned EdtResult.
        final RangeLookup statusSource = this.sessionContext.getStatusSource();
        final Settings preferenceStore = this.sessionContext.getStore();
        final CompareSource leftSource = this.attachRevision(left);
        final CompareSource rightSource = this.attachRevision(right);
        return dialogParent -> {
            if (label == null) {
                throw new IllegalArgumentException(
                        String.format("Argument %s for @NotNull parameter must not be null", "4"));
            }
            // With documents on both sides, the FileCompareView opens. Otherwise the
            // FileCompareEditor opens and is told whether at least one side has a document.
            if (leftSource.getDocument() != null && rightSource.getDocument() != null) {
                new FileCompareView(this.parentWindow, leftSource, rightSource, dialogParent,
                        this.viewSettings.getCompareSettings(), this.compareOptions.getActions(),
                        this.textOptions.getValue(), this.uiContext, this.textFileOpener,
                        statusSource, this.taskRunner, preferenceStore).show();
            } else {
                // The label is bracketed unless it already starts with '[': "a.txt" gives "[a.txt]
                // - File Compare", and "[a.txt]" gives "[a.txt] - File Compare".
                new FileCompareEditor(this.parentWindow,
                        (label.startsWith("[") ? label : "[" + label + "]") + " - File Compare", leftSource,
                        rightSource, dialogParent, leftSource.getDocument() != null || rightSource.getDocument() != null,
                        this.viewSettings.getCompareSettings(), this.compareOptions.getActions(),
                        this.textOptions.getValue(), this.uiContext, this.textFileOpener, statusSource,
                        preferenceStore, this.taskRunner).show();
            }

        };
    }

    @Override
    public boolean isAvailable() {
        return this.conflictPolicy.getSwapOursTheirsOnRebase();
    }

    @Override
    @Nullable
    public final EdtResult create(Changeset changeset, CompareRequest mergeFactory,
            CommandHost vcsContextSupplier, DialogParent owner) throws IOException {
        // The solver is chosen per repository path, so different paths can get an external or the
        // built-in solver.
        final ConflictSolverConfig conflictSolver = this.conflictPolicy.getSolver(changeset.getRepoPath().getPath());
        final Identified selection = this.create(changeset, true);
        // selection supplies the name handed to an external solver. The other four Identified
        // slots each come from a separate create call with isRevision true.
        final ConflictFileSet solverInput = new ConflictFileSet(mergeFactory.getLeftFile(),
                mergeFactory.getLeftLabel(), mergeFactory.getRightFile(), mergeFactory.getRightLabel(),
                mergeFactory.getBaseFile(), mergeFactory.getBaseLabel(), mergeFactory.getOutputFile(),
                this.create(changeset, true), this.create(changeset, true), selection,
                this.create(changeset, true));
        final String viewTitle = "[" + changeset.getName() + "] - Conflict Solver";
        // Created before the branch because both the external follow-up result and the built-in
        // solver's context use it.
        final ConflictTaskRunner taskFactory = this.createResolver(mergeFactory.getRepository(),
                vcsContextSupplier);
        // An external solver is launched right away. A follow-up EdtResult that sets up the task
        // runner is returned only when the launch returned true and the settings ask for the
        // resolve dialog; otherwise the method returns null.
        if (conflictSolver.isExternal()) {
            final boolean result = conflictSolver.launchExternal(solverInput, selection.getName(), viewTitle,
                    this.taskRunner.getSettings(), owner);
            if (result && this.conflictPolicy.getShowExternalResolveDialog()) {
                return dialogParent -> {
                    taskFactory.setup(dialogParent);
                    return;
                };
            }
            return null;
        }
        // Left, base, right and output are checked in that order. The first binary file ends the
        // checks, and the user may force opening; declining returns null without opening anything.
        try {
            this.textFileOpener.assertTextFile(solverInput.getLeftFile(), solverInput.getLeftEncoding());
            this.textFileOpener.assertTextFile(solverInput.getBaseFile(), solverInput.getBaseEncoding());
            this.textFileOpener.assertTextFile(solverInput.getRightFile(), solverInput.getRightEncoding());
            this.textFileOpener.assertTextFile(solverInput.getOutputFile(), solverInput.getOutputEncoding());
        } catch (BinaryFileException e) {
            final boolean proceed = Dialogs.confirm("Conflict Solver",
                    "Could not open Conflict Solver for '" + changeset.getRepoPath() + "', because it seems to be no text file.",
                    e.getInfo().toString(), "Force Opening", true, owner);
            if (!proceed) {
                return null;
            }
        }
        // Writer for the merge result, built over the base file with selection passed for both
        // Identified arguments, and reporting against the request's repository.
        final ReportingWriter mergePartial = new ReportingWriter(
                new ExportWriter(mergeFactory.getBaseFile(), selection, selection),
                mergeFactory.getRepository());
        // Both data sets are computed before the window exists. The first supplies the three-way
        // content and line ending for the main panel; the second, built with the output file,
        // feeds the Base Changes window.
        final BlockSplit leftData = ConflictSolverDialog.create(solverInput, true);
        final BlockSplit rightData = ConflictSolverDialog.createMergeData(solverInput, false, solverInput.getOutputFile(),
                solverInput.getOutputEncoding());
        final ThreeWayData baseData = (ThreeWayData) leftData.getFirst();
        final ThreeWayData plainData = (ThreeWayData) rightData.getFirst();
        final LineEnding lineEnding = (LineEnding) leftData.getSecond();
        return (dialogParent) -> {
            // The Base Changes window gets its own context with CommitFilter.NONE, the IMMEDIATE
            // runner and createView(true), unlike the main context, which uses the configured
            // merge options and taskFactory.
            final ConflictSolverContext contentResolver = new ConflictSolverContext(CommitFilter.NONE,
                    ConflictTaskRunner.IMMEDIATE, this.viewSettings, this.compareOptions.createView(true),
                    this.textOptions.isGrouped(), this.sessionContext.getSettings(), this.bufferPool,
                    this.taskRunner, this.fileStore);
            final BaseChangesTask baseChannelSupplier = new BaseChangesTask(this,
                    "[" + changeset.getName() + "] - Base Changes", solverInput.getLeftLabel(),
                    solverInput.getRightLabel(), plainData, contentResolver);
            final ConflictSolverContext config = new ConflictSolverContext(this.mergeOptions, taskFactory,
                    this.viewSettings, this.compareOptions.createView(false), this.textOptions.isGrouped(),
                    this.sessionContext.getSettings(), this.bufferPool, this.taskRunner, this.fileStore);
            // The main panel receives the BaseChangesTask, the action that opens or activates the
            // secondary Base Changes window.
            final TextComponentsSettingsPanel view = new TextComponentsSettingsPanel(this.parentWindow, viewTitle,
                    false, baseChannelSupplier, config, this.uiContext, this.sessionContext.getStatusSource());
            view.show();
            // setContent follows show(), the same order BaseChangesTask uses for its panel.
            view.setContent(baseData, solverInput.getLeftLabel(), solverInput.getBaseLabel(),
                    solverInput.getRightLabel(), mergePartial, lineEnding);
            // When the main panel closes, the listener disposes the Base Changes view, so it does
            // not outlive its solver.
            view.addListener(new BaseChangesListener(this, baseChannelSupplier));
        };
    }

    @Override
    @Nullable
    public final EdtResult runOn(@NotNull Changeset changeset, @NotNull DialogParent owner)
            throws NorteRexException {
        if (changeset == null) {
            throw new IllegalArgumentException(
                    String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        if (owner == null) {
            throw new IllegalArgumentException(
                    String.format("Argument %s for @NotNull parameter must not be null", "1"));
        }
        final File file = changeset.getFile();
        // A missing file is reported with its display path when it is a whole repository, and with
        // its label otherwise.
        if (!file.exists()) {
            String label = changeset.getName();
            if (changeset.getKind().isRepository()) {
                label = PathPrefixMap.toDisplayPath(file);
            }
            throw new NorteRexException("File '" + label + "' is not available locally.");
        }
        final String fileName = file.getName();
        // The tool is looked up by file name and by whether the path is a regular file, so a
        // directory can match a different tool than a file of the same name.
        final EditorSetting tool = this.externalToolRegistry.findTool(fileName, file.isFile());
        // With no tool, the error is deferred into the returned EdtResult and shown against the
        // dialog parent the caller supplies later.
        if (tool == null) {
            return dialogParent -> {
                Dialogs.showErrorAsync("Open", "No matching external tool found for '" + fileName + "'.",
                        "You may configure the external tools in the preferences.", false, dialogParent);
                return;
            };
        }
        final Map environment = new HashMap();
        this.fillFileProperties(changeset, environment);
        // Launches synchronously on the calling thread with no timeout or callback. The
        // environment holds the file properties, merged over registry variables in launchTool.
        this.launchTool(tool, environment, null, null, owner);
        return null;
    }

    @Override
    public void runWithCallback(@NotNull EditorSetting tool, @NotNull Map toolVars, @NotNull DialogParent parent,
            @NotNull Runnable runnable) {
        if (tool == null) {
            throw new IllegalArgumentException(
                    String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        if (toolVars == null) {
            throw new IllegalArgumentException(
                    String.format("Argument %s for @NotNull parameter must not be null", "1"));
        }
        if (parent == null) {
            throw new IllegalArgumentException(
                    String.format("Argument %s for @NotNull parameter must not be null", "2"));
        }
        if (runnable == null) {
            throw new IllegalArgumentException(
                    String.format("Argument %s for @NotNull parameter must not be null", "3"));
        }
        // Passing the configured timeout together with the callback makes launchTool run through
        // the task context and call the callback once start returns or fails.
        this.launchTool(tool, toolVars, refreshTimeout, runnable, parent);
    }

    @Override
    public final void runWithOutput(@NotNull EditorSetting tool, @NotNull Map toolEnvironmentProperties,
            @NotNull CommandListener commandResultSink, @NotNull DialogParent owner) {
        if (tool == null) {
            throw new IllegalArgumentException(
                    String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        if (toolEnvironmentProperties == null) {
            throw new IllegalArgumentException(
                    String.format("Argument %s for @NotNull parameter must not be null", "1"));
        }
        if (commandResultSink == null) {
            throw new IllegalArgumentException(
                    String.format("Argument %s for @NotNull parameter must not be null", "2"));
        }
        if (owner == null) {
            throw new IllegalArgumentException(
                    String.format("Argument %s for @NotNull parameter must not be null", "3"));
        }
        try {
            final ToolEnvironment toolEnvironment = this.externalToolRegistry.getVariables();
            final Map environment = new HashMap();
            // Registry variables go in first and the caller's properties second, so a caller key
            // replaces a registry key of the same name.
            environment.putAll(toolEnvironment.getVariables());
            environment.putAll(toolEnvironmentProperties);
            // Taken from the merged map; with neither the repository-root key nor the file-path
            // key, it is null.
            final File workingDirectory = findFileFromMap(environment);
            final CommandProcessStreams commandStreams = new CommandProcessStreams(commandResultSink);
            final HangingProcessDetector hangingProcessDetector = new HangingProcessDetector(null,
                    this.taskRunner.getSettings(), new CountingModalGuard(owner), owner);
            // The command line is built once, shown to the sink, and then used both to run the
            // process and for the perl.exe check below.
            final List compoments = Arrays
                    .asList(tool.getFileStarter().buildCommandLine(CollectionUtils.converterFor(environment)));
            commandResultSink.showExecutedCommand(workingDirectory, compoments);
            // Adjusts the child environment: overrides and the key removal always apply. Then,
            // unless the first command element is exactly "perl.exe", a path entry built from the
            // tool environment name is added, replacing any same-named key.
            final ObjectConsumer processorFactory = incoming -> {
                final Map castMap = (Map) incoming;
                this.applyEnvironment(castMap);
                if (((String) compoments.get(0)).equals("perl.exe")) {
                    return;
                }
                final String toolName = toolEnvironment.getName();
                if (toolName != null) {
                    final BlockSplit pathEntry = FileUtils2.buildPathEntry(toolName, castMap);
                    castMap.put(pathEntry.getFirst(), pathEntry.getSecond());
                }
            };
            try {
                final int exitValue = ProcessRunner.run(compoments, processorFactory, workingDirectory,
                        commandStreams.getStdout(), commandStreams.getStderr(), commandStreams.getStdin(), false,
                        hangingProcessDetector, null, this.taskRunner.getSettings());
                // Only a nonzero exit value triggers a flush of the sink here.
                if (exitValue != 0) {
                    commandResultSink.flush();
                }
            } finally {
                // Disposed even when ProcessRunner throws, so the detector is released on every
                // exit from the inner try.
                hangingProcessDetector.dispose();
            }
        } catch (FileNotFoundException e) {
            logger.error("Command not found", e);
            commandResultSink.printStderr("'" + tool.getFileStarter().getCommand() + "' could not be invoked.");
        } catch (IOException | ExecException e) {
            // For other I/O and execution failures, the exception message is shown, or a generic
            // text when the message is null.
            final String message = e.getMessage();
            commandResultSink.printStderr(message != null ? message : "An I/O error has occurred.");
        }
    }

    protected void applyEnvironment(Map environmentContext) {
        // Overrides are applied before the removal, so the removed key is absent even when the
        // overrides contain it.
        environmentContext.putAll(this.environmentOverrides);
        environmentContext.remove("QBOOTLOADER_CHECK_PORT");
    }

    private void launchTool(@NotNull EditorSetting tool, @NotNull Map toolEnvironment,
            @Nullable Long refreshTimeout, @Nullable Runnable refreshCallback, @NotNull DialogParent owner) {
        if (tool == null) {
            throw new IllegalArgumentException(
                    String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        if (toolEnvironment == null) {
            throw new IllegalArgumentException(
                    String.format("Argument %s for @NotNull parameter must not be null", "1"));
        }
        if (owner == null) {
            throw new IllegalArgumentException(
                    String.format("Argument %s for @NotNull parameter must not be null", "4"));
        }
        // Timeout and callback must be given together or both omitted: runOn passes neither, and
        // runWithCallback passes both.
        Assertions.check((refreshTimeout != null) == (refreshCallback != null));
        // Unlike runWithOutput, the working directory is looked up only in the caller's map, not
        // in the merged one.
        final File workingDirectory = findFileFromMap(toolEnvironment);
        final ToolEnvironment environment = this.externalToolRegistry.getVariables();
        final Map environmentProperties = new HashMap();
        environmentProperties.putAll(environment.getVariables());
        environmentProperties.putAll(toolEnvironment);
        // Hands each process environment to applyEnvironment, so overrides and the key removal
        // apply to tools started here as well.
        final ObjectConsumer environmentProcessor = incoming -> this.applyEnvironment((Map) incoming);
        final TaskContext taskContext = this.taskRunner.getSettings();
        // Errors from start are reported asynchronously against owner. The finally block runs the
        // callback in every outcome, including after an error dialog or an unchecked exception.
        final Runnable runnable = () -> {
            if (tool == null) {
                throw new IllegalArgumentException(
                        String.format("Argument %s for @NotNull parameter must not be null", "0"));
            }
            if (owner == null) {
                throw new IllegalArgumentException(
                        String.format("Argument %s for @NotNull parameter must not be null", "7"));
            }
            try {
                tool.getFileStarter().start(CollectionUtils.converterFor(environmentProperties),
                        environmentProcessor, refreshTimeout, environment.getName(), workingDirectory,
                        taskContext);
            } catch (FileNotFoundException e) {
                final String message = e.getMessage();
                Dialogs.showErrorAsync("Open",
                        message != null ? message : "'" + tool.getFileStarter().getCommand() + "' could not be invoked.",
                        null, false, owner);
                return;
            } catch (IOException e) {
                final String message = e.getMessage();
                Dialogs.showErrorAsync("Open", message != null ? message : "An I/O error has occurred.", null, false,
                        owner);
                return;
            } finally {
                if (refreshCallback != null) {
                    refreshCallback.run();
                }
            }
        };
        // With a timeout, the launch is handed to the task context; without one, it runs on the
        // calling thread.
        if (refreshTimeout != null) {
            taskContext.execute(runnable);
        } else {
            runnable.run();
        }
    }

    /**
     * Fills the keys that external tools read: absolute path, name, ASCII URI, the encoding from
     * create, and the repository root. For a file "a b.txt", the URI form escapes the space as
     * %20.
     */
    private void fillFileProperties(@NotNull Changeset changeset, Map environment) {
        if (changeset == null) {
            throw new IllegalArgumentException(
                    String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        final File file = changeset.getFile();
        final String encoding = this.create(changeset, true).getName();
        EditorSetting.filePathKey.putValue(file.getAbsolutePath(), environment);
        EditorSetting.fileNameKey.putValue(file.getName(), environment);
        EditorSetting.fileUriKey.putValue(file.toURI().toASCIIString(), environment);
        EditorSetting.encodingKey.putValue(encoding, environment);
        EditorSetting.repositoryRootPathKey.putValue(changeset.getRoot().getDirectory().getAbsolutePath(),
                environment);
    }

    private CompareSource attachRevision(CompareSource compareSource) {
        final Exporter document = compareSource.getDocument();
        final Changeset repository = compareSource.getRepository();
        // A side missing either its document or its repository is returned unwrapped.
        if (document == null || repository == null) {
            return compareSource;
        }
        return this.wrapWithRevision(compareSource, new ReportingWriter(document, repository));
    }

    /**
     * Decides whether a compare should open: it opens when the contents differ or cannot be
     * compared, is skipped for equal contents when the flag is false, and otherwise the user is
     * asked.
     */
    private boolean shouldOpenCompare(@NotNull CompareSource left, @NotNull CompareSource right,
            boolean isStatusChanged, @NotNull DialogParent owner) {
        if (left == null) {
            throw new IllegalArgumentException(
                    String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        if (right == null) {
            throw new IllegalArgumentException(
                    String.format("Argument %s for @NotNull parameter must not be null", "1"));
        }
        if (owner == null) {
            throw new IllegalArgumentException(
                    String.format("Argument %s for @NotNull parameter must not be null", "3"));
        }
        final InputStreamSource leftContent = left.getLineEndings();
        final InputStreamSource rightContent = right.getLineEndings();
        // Without both line-ending sources there is nothing to compare, so the compare opens.
        if (leftContent == null || rightContent == null) {
            return true;
        }
        try {
            // The first comparison uses the stripEol path; a difference there means real changes,
            // so the compare opens.
            if (!streamsEqual(true, leftContent, rightContent)) {
                return true;
            }
            if (!isStatusChanged) {
                return false;
            }
            String message;
            String key;
            // A second comparison on the raw bytes chooses the message and key: identical bytes
            // report binary equality, otherwise only line endings differ.
            if (streamsEqual(false, leftContent, rightContent)) {
                message = "Both file contents are byte-wise equal.";
                key = "compare.binaryEqual";
            } else {
                message = "Both file contents are equal except of line-endings (EOL).";
                key = "compare.contentEqual";
            }
            // Each equality case is asked under its own key, with fileStore passed alongside; the
            // answer alone decides the result.
            if (Dialogs.ask("File Compare", "Open the file compare though no changes will be shown?",
                    message + "\nTo see the file contents anyway, click 'Open'.", "Open",
                    this.fileStore, key, owner)) {
                return true;
            }
            return false;
        } catch (IOException e) {
            // A read error is logged as a warning and the compare opens anyway.
            CompareCoordinator.logger.warn("IO/error comparing binary files " + leftContent + " and " + rightContent
                    + ": " + e.getLocalizedMessage());
            return true;
        }
    }

    private static boolean streamsEqual(boolean stripEol, InputStreamSource source1, InputStreamSource source2)
            throws IOException {
        boolean equal;
        // try-with-resources closes both streams even when opening the second or comparing throws;
        // the second stream closes first.
        try (InputStream is1 = openStream(source1, stripEol)) {
            try (InputStream is2 = openStream(source2, stripEol)) {
                equal = FileUtils2.contentEquals(is1, is2);
            }
        }
        return equal;
    }

    @NotNull
    private static InputStream openStream(InputStreamSource source, boolean stripEol)
            throws FileNotFoundException, StreamReadException {
        // With stripEol, the raw stream is wrapped in a DataStreamWrapper; otherwise it is
        // compared as it is.
        final InputStream rawStream = source.createStream();
        InputStream result;
        if (stripEol) {
            result = new DataStreamWrapper(rawStream);
        } else {
            result = rawStream;
        }
        if (result == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return result;
    }

    @Nullable
    private static File findFileFromMap(Map contextMap) {
        // The repository root takes precedence over the file path, and each value found is passed
        // to FileUtils2.findExistingAncestorDirectory. For root /r and path /r/src/a.txt, only /r
        // is looked up.
        final String repoPath = (String) contextMap.get(EditorSetting.repositoryRootPathKey.getKey());
        if (repoPath != null) {
            return FileUtils2.findExistingAncestorDirectory(new File(repoPath));
        }
        final String filePath = (String) contextMap.get(EditorSetting.filePathKey.getKey());
        if (filePath != null) {
            return FileUtils2.findExistingAncestorDirectory(new File(filePath));
        }
        return null;
    }
}
