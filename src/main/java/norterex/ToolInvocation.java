/*
 * Prepares and launches one run of an external tool. initialize must come before run, because run
 * reads the item, selection and commit fields that initialize sets; isValid reports the checks
 * made at that point. run turns this state into two variable maps, one for the command and one for
 * the confirmation text. It then either executes at once or, when the tool asks for confirmation,
 * from a CheckboxDialog through ExecuteToolAction. executeTool either asks for chooser inputs
 * inside a runner, or queues a cancellable GroupedToolTask. The static lastFile, saveFile and
 * directory fields keep chooser locations from one invocation to the next.
 */
package norterex;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ToolInvocation
{
    private static final Logger2 log = LoggerFactory.getLogger("norterex.tool");

    /**
     * Starting location for the open-file chooser; being static, it is shared by all invocations.
     */
    static File lastFile;
    /**
     * Starting location for the save chooser, stored through setSaveFile.
     */
    private static File saveFile;
    /**
     * Last directory picked in the directory chooser, reused as that chooser's starting point.
     */
    private static File directory;

    final EditorSetting tool;
    private final CommandHost runtime;
    final RemoteCatalog executor;
    private final FileResolver fileResolver;
    final DialogParent shell;
    /**
     * Parameter names the tool's file starter references. isVariableSupported tests keys against
     * this set, so only those variables are required or filled in.
     */
    private final Set supportedVariables;

    /**
     * Set only when initialize receives an empty selection; otherwise null, so that items alone
     * describes the targets.
     */
    @Nullable
    private Object singleItem;
    @Nullable
    private Repository singleSource;
    /**
     * The selection exactly as given. run and isApplicable read it without a null check, so
     * initialize must run first.
     */
    private Collection items;
    /**
     * Location shared by every selected item, or null when the items differ or nothing is
     * selected.
     */
    @Nullable
    private File commonFile;
    @Nullable
    private Titled primaryVariable;
    @Nullable
    private Titled secondaryVariable;
    @Nullable
    private File explicitFile;
    @Nullable
    private String label;
    /**
     * Result of isApplicable, captured at the end of initialize.
     */
    private boolean valid;

    public static ToolInvocation create(EditorSetting tool, CommandHost runtime, RemoteCatalog executor, FileResolver fileResolver, DialogParent shell)
    {
        return new ToolInvocation(tool, runtime, executor, fileResolver, shell);
    }

    /**
     * For callers that have no file resolver; an UnsupportedResolver takes its place.
     */
    public static ToolInvocation create(EditorSetting tool, CommandHost runtime, RemoteCatalog executor, DialogParent shell)
    {
        FileResolver resolver = new UnsupportedResolver();

        return new ToolInvocation(tool, runtime, executor, resolver, shell);
    }

    private ToolInvocation(EditorSetting tool, CommandHost runtime, RemoteCatalog executor, FileResolver fileResolver, DialogParent shell)
    {
        this.tool = tool;
        this.runtime = runtime;
        this.executor = executor;
        this.fileResolver = fileResolver;
        this.shell = shell;

        // Read once here; every isVariableSupported check uses this set.
        this.supportedVariables = tool.getFileStarter().getParameterNames();
    }

    public boolean isValid()
    {
        return this.valid;
    }

    public void run()
    {
        // paramMap feeds the command and displayMap feeds the confirmation text; the two differ
        // only in commit2 when there is no second commit.
        Map paramMap = new HashMap();
        Map displayMap = new HashMap();
        // The target becomes the repository root, taken from the single item's file, else the
        // common file of the selection, else the explicit directory, else the single source's
        // directory. A selection with no common file leaves it null.
        File target = null;

        if (this.singleItem != null)
        {
            target = this.fileResolver.getFile(this.singleItem);
        }
        else if (this.items.size() > 0)
        {
            if (this.commonFile != null)
            {
                target = this.commonFile;
            }
        }
        else if (this.explicitFile != null)
        {
            target = this.explicitFile;
        }
        else
        {
            if (this.singleSource == null)
            {
                // With no item, selection, directory or source there is nothing to act on, so the
                // run ends without a message.
                return;
            }

            target = this.singleSource.getAbsoluteDirectory();
        }

        Changeset changeset = null;
        // File variables need exactly one file. That is the single item, a one-element selection,
        // or the root of singleSource as a RepoPath at UnixPath.ROOT.
        if (isVariableSupported(EditorSetting.filePathKey)
            || isVariableSupported(EditorSetting.fileNameKey)
            || isVariableSupported(EditorSetting.fileUriKey)
            || isVariableSupported(EditorSetting.encodingKey))
        {
            if (this.singleItem != null)
            {
                if (!this.tool.matchesFile(this.fileResolver.getDisplayName(this.singleItem), false))
                {
                    return;
                }
                changeset = this.fileResolver.resolveItem(this.singleItem);
            }
            else if (this.items.size() == 1)
            {
                Object item = this.items.iterator().next();
                if (!this.tool.matchesFile(this.fileResolver.getDisplayName(item), true))
                {
                    return;
                }
                changeset = this.fileResolver.resolveItem(item);
            }
            else
            {
                // Two or more selected items end up here. initialize cleared singleSource for
                // them, so the run stops.
                if (this.singleSource == null)
                {
                    return;
                }
                changeset = RepoPath.of(this.singleSource.getAbsoluteDirectory(), UnixPath.ROOT);
            }
        }

        // One resolved file per item. These feed the selection list file and the file-monitor
        // refresh after an ungrouped run.
        List candidates;
        if (this.singleItem != null)
        {
            candidates = Collections.singletonList(this.fileResolver.resolveItem(this.singleItem).getFile());
        }
        else if (this.items.size() > 0)
        {
            candidates = new ArrayList();
            for (Iterator iterator = this.items.iterator(); iterator.hasNext();)
            {
                Object element = iterator.next();
                candidates.add(this.fileResolver.resolveItem(element).getFile());
            }
        }
        else
        {
            candidates = Collections.emptyList();
        }

        List selection = null;
        if (isVariableSupported(EditorSetting.selectionFileKey))
        {
            // A tool that reads a selection list cannot run on an empty list.
            if (candidates.isEmpty())
            {
                return;
            }

            selection = candidates;
        }

        if (changeset != null)
        {
            File resolved = changeset.getFile();
            // The encoding name comes from the executor for this changeset. It is stored with the
            // path, name and URI, in both maps.
            String encoding = this.executor.create(changeset, true).getName();

            EditorSetting.filePathKey.putValue(resolved.getAbsolutePath(), paramMap, displayMap);
            EditorSetting.fileNameKey.putValue(resolved.getName(), paramMap, displayMap);
            EditorSetting.fileUriKey.putValue(resolved.toURI().toASCIIString(), paramMap, displayMap);
            EditorSetting.encodingKey.putValue(encoding, paramMap, displayMap);
        }

        if (isVariableSupported(EditorSetting.commitKey))
        {
            // A tool that uses a commit variable cannot run without a primary commit.
            if (this.primaryVariable == null)
            {
                return;
            }

            EditorSetting.commitKey.putValue(this.primaryVariable.getTitle(), paramMap);
            EditorSetting.commitKey.putValue(this.primaryVariable.getTitle(), displayMap);

            if (this.secondaryVariable != null)
            {
                EditorSetting.commit2Key.putValue(this.secondaryVariable.getTitle(), paramMap);
                EditorSetting.commit2Key.putValue(this.secondaryVariable.getTitle(), displayMap);
            }
            else
            {
                // With no second commit, the command gets an empty commit2 while the message
                // repeats the first commit's title.
                EditorSetting.commit2Key.putValue("", paramMap);
                EditorSetting.commit2Key.putValue(this.primaryVariable.getTitle(), displayMap);
            }
        }

        // The set removes duplicates. Three items in one repository give one entry, and items from
        // two repositories give two.
        Set repositories = new HashSet();
        if (this.singleItem == null && this.items.size() > 0)
        {
            for (Iterator iterator = this.items.iterator(); iterator.hasNext();)
            {
                Object item = iterator.next();

                repositories.add(this.fileResolver.getFile(item));
            }
        }

        if (repositories.size() > 1)
        {
            // Items spread over more than one repository have no single root, so the root path
            // variable is left out.
            target = null;
        }

        if (target != null)
        {
            // When a root exists it is also added to the set passed on as targets.
            repositories.add(target);

            EditorSetting.repositoryRootPathKey.putValue(target.getAbsolutePath(), paramMap, displayMap);
        }

        if (this.label != null)
        {
            // label holds the remote URL that initialize received.
            String url = this.label;

            EditorSetting.remoteUrlKey.putValue(url, paramMap, displayMap);
        }

        // With confirmation, the run starts only from the dialog's affirmative action, through
        // ExecuteToolAction.
        if (!this.tool.isRequiresConfirmation())
        {
            executeTool(paramMap, repositories, candidates, selection);
        }
        else
        {
            // The custom message is expanded against displayMap. If parsing fails, the text is
            // dropped and the default prompt below is used.
            String message = this.tool.getConfirmationMessage();
            if (message != null)
            {
                try
                {
                    message = VariableTemplate.substituteVariables(message, CollectionUtils.converterFor(displayMap));
                }
                catch (ParseException exception)
                {
                    message = null;
                    log.debug(exception.getMessage());
                }
            }

            if (message == null)
            {
                message = "Do you want to invoke '" + this.tool.getName() + "'?";
            }

            CheckboxDialog dialog = new CheckboxDialog(this.tool.getName(),
                message,
                "Confirm to proceed invoking the external tool.",
                "Proceed",
                false,
                null,
                this.shell);

            // The action keeps the maps and lists built so far, so confirming runs exactly what
            // was prepared here.
            ExecuteToolAction action = new ExecuteToolAction(this, paramMap, repositories, candidates, selection);
            dialog.showAndRunOnConfirm(action);
        }
    }

    public String resolveVariables(@NotNull String command)
    {
        boolean needsConfirmation = this.tool.isRequiresConfirmation();

        for (Iterator iterator = this.tool.getFileStarter().getParameterNames().iterator(); iterator.hasNext(); )
        {
            String name = (String) iterator.next();

            needsConfirmation |=
                (EditorSetting.fileOpenKey.getKey().equals(name))
                || (EditorSetting.fileSaveKey.getKey().equals(name))
                || (EditorSetting.dirSelectKey.getKey().equals(name));
        }

        return command;
    }

    /**
     * Stores the context for a later run, works out the common file of the selection, and runs the
     * applicability checks.
     */
    public void initialize(@Nullable Object item, @Nullable Repository source, Collection selection, @Nullable Titled primaryVar, @Nullable Titled secondaryVar, @Nullable File expectedDir, @Nullable String url)
    {
        // A resolver is required whenever there is an item, a source or a selection to resolve.
        Assertions.check(this.fileResolver != null || (item == null && source == null && selection.isEmpty()));

        this.explicitFile = expectedDir;
        // A non-empty selection takes precedence: item and source are discarded, so later code
        // branches on items alone.
        this.singleItem = selection.isEmpty() ? item : null;
        this.singleSource = selection.isEmpty() ? source : null;
        this.items = selection;
        this.primaryVariable = primaryVar;
        this.secondaryVariable = secondaryVar;
        this.label = url;

        // common file of all selected items, or null if they differ
        File candidate = null;
        for (Iterator iterator = selection.iterator(); iterator.hasNext();)
        {
            Object element = iterator.next();
            File location = this.fileResolver.getFile(element);
            // The comparison is by reference. Items resolving to the same File object A, A keep A;
            // A then B clears the candidate and stops the loop.
            if (candidate == null || candidate == location)
            {
                candidate = location;
            }
            else
            {
                candidate = null;
                break;
            }
        }

        this.commonFile = candidate;
        // Must come after all the fields above are set, because isApplicable reads every one of
        // them.
        this.valid = isApplicable();
    }

    /**
     * An ungrouped tool gathers its chooser inputs inside the runner, then runs once and refreshes
     * the file monitor for each file and its parent. A grouped tool runs as a cancellable
     * GroupedToolTask task over the targets.
     */
    void executeTool(Map configuration, Set targets, @NotNull final List snapshot, @Nullable final List selection)
    {
        // Path for tools that do not wait until finished. The runner is handed to runtime, and the
        // chooser prompts happen inside it.
        if (!this.tool.isWaitUntilFinished())
        {
            this.runtime.setRunner((monitor, parent, throwable, handler) ->
            {
                if (!collectParameters(selection, configuration))
                {
                    // A missing chooser result ends the runner before the tool starts.
                    return null;
                }

                // Passed to runWithCallback. It marks each candidate file changed, marks its
                // parent directory changed at IMMEDIATES depth, then refreshes everything.
                Runnable action = () ->
                {
                    Iterator iterator = snapshot.iterator();
                    while (iterator.hasNext())
                    {
                        File file = (File) iterator.next();
                        FileMonitorController.fileChanged(file, DepthLevel.EMPTY);
                        File parentDir = file.getParentFile();
                        if (parentDir != null)
                        {
                            FileMonitorController.fileChanged(parentDir, DepthLevel.IMMEDIATES);
                        }
                    }

                    FileMonitorController.refreshAll();
                };

                ToolInvocation.this.executor.runWithCallback(ToolInvocation.this.tool, configuration, ToolInvocation.this.shell, action);
                return null;
            });
        }
        else
        {
            // The task gets the targets, the selection and the configuration; the output source is
            // named after the tool and can be cancelled.
            GroupedToolTask task = new GroupedToolTask(this, targets, selection, configuration);

            this.runtime.execute(task, new BaseOutputSource("Tool " + this.tool.getName()).setCancellable(true));
        }
    }

    /**
     * Checks a variable by its key against the starter's parameter names.
     */
    private boolean isVariableSupported(ToolVariable variable)
    {
        return this.supportedVariables.contains(variable.getKey());
    }

    /**
     * Fills target from choosers in a fixed order: open file, save file, then directory. After
     * each one, a missing key (as when no file was chosen) returns false, so later choosers are
     * not shown. Finally it writes the selection list file if there is a selection.
     */
    final boolean collectParameters(@Nullable List selection, final Map target)
        throws NorteRexException
    {
        if (isVariableSupported(EditorSetting.fileOpenKey))
        {
            // The containsKey check right after this depends on the chooser having finished inside
            // syncExec.
            UiThread.syncExec(() ->
            {
                FileChooser.open(null, new FileExistenceValidator("Open File"), "Open File")
                    .chooseFile(lastFile, ToolInvocation.this.shell, new LastFileSaver(ToolInvocation.this, target));
            });

            if (!target.containsKey(EditorSetting.fileOpenKey.getKey()))
            {
                return false;
            }
        }

        if (isVariableSupported(EditorSetting.fileSaveKey))
        {
            UiThread.syncExec(() -> {
                FileChooser.save(null, TargetFileCreator.create("Save File"), "Save File")
                    .chooseFile(saveFile, ToolInvocation.this.shell, new FileSelectionSaver(ToolInvocation.this, target));
            });
            if (!target.containsKey(EditorSetting.fileSaveKey.getKey()))
            {
                return false;
            }
        }

        if (isVariableSupported(EditorSetting.dirSelectKey))
        {
            UiThread.syncExec(() -> {
                DirectoryChooser.chooseDirectory(directory, "Select Directory", ToolInvocation.this.shell, given ->
                {
                    File selected = (File) given;
                    // Remembers the choice as the starting directory for the next directory
                    // chooser.
                    ToolInvocation.directory = selected;

                    String path = selected.getAbsolutePath();
                    EditorSetting.dirSelectKey.putValue(path, target);
                });
            });
            if (!target.containsKey(EditorSetting.dirSelectKey.getKey()))
            {
                return false;
            }
        }

        // selection is non-null only when the tool uses the selection-file variable. Its paths go
        // to a temp file, and that file's path becomes the variable.
        if (selection != null)
        {
            File file = writeFileList(selection);

            String path = file.getAbsolutePath();
            EditorSetting.selectionFileKey.putValue(path, target);
        }

        return true;
    }

    /**
     * Writes one absolute path per line, in UTF-8, to a new temp file and returns it. A failure to
     * create or write the file becomes a NorteRexException.
     */
    @NotNull
    private File writeFileList(List selection)
        throws NorteRexException
    {
        File listFile;

        try
        {
            // Prefix "tool", an empty suffix, and the selection key as the third argument.
            listFile = TempFiles.createTempFile("tool", "", EditorSetting.selectionFileKey.getKey());
        }
        catch (IOException exception)
        {
            throw new NorteRexException("Could not create file list file.", exception);
        }

        try
        {
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(listFile), "UTF-8"));
            // Close handling: if the loop fails, a close error is attached to that failure as
            // suppressed so the first error propagates. Otherwise a close error surfaces and is
            // wrapped below.
            Throwable localFailure = null;

            try
            {
                Iterator iterator = selection.iterator();

                while (iterator.hasNext())
                {
                    File file2 = (File) iterator.next();

                    String path = file2.getAbsolutePath();
                    writer.write(path);
                    writer.newLine();
                }
            }
            catch (Throwable failure)
            {
                localFailure = failure;
                throw failure;
            }
            finally
            {
                if (writer != null)
                {
                    if (localFailure != null)
                    {
                        try
                        {
                            writer.close();
                        }
                        catch (Throwable suppressed)
                        {
                            localFailure.addSuppressed(suppressed);
                        }
                    }
                    else
                    {
                        writer.close();
                    }
                }
            }
        }
        catch (IOException exception)
        {
            throw new NorteRexException("Could not write file list file " + listFile.getAbsolutePath() + ".", exception);
        }

        return listFile;
    }

    /**
     * Each variable the tool uses adds a requirement on the context. After all of these pass, at
     * least one context item must be present.
     */
    private boolean isApplicable()
    {
        if (isVariableSupported(EditorSetting.filePathKey)
            || isVariableSupported(EditorSetting.fileNameKey)
            || isVariableSupported(EditorSetting.fileUriKey)
            || isVariableSupported(EditorSetting.encodingKey))
        {
            if (this.singleItem != null)
            {
                // A single item must match the tool's file pattern by its display name.
                if (!this.tool.matchesFile(this.fileResolver.getDisplayName(this.singleItem), false))
                {
                    return false;
                }
            }
            else if (this.items.size() == 1)
            {
                Object item = this.items.iterator().next();

                if (!this.tool.matchesFile(this.fileResolver.getDisplayName(item), true))
                {
                    return false;
                }
            }
            else if (this.singleSource == null
                || !this.tool.matchesFile(this.singleSource.getAbsoluteDirectory().getName(), false))
            {
                return false;
            }
        }

        if (isVariableSupported(EditorSetting.selectionFileKey))
        {
            // A selection list needs something to list. Every selected item must match, while a
            // lone singleItem passes without a pattern check.
            if (this.items.isEmpty() && this.singleItem == null)
            {
                return false;
            }

            Iterator iterator = this.items.iterator();
            Object item;

            while (iterator.hasNext())
            {
                item = iterator.next();

                if (!this.tool.matchesFile(this.fileResolver.getDisplayName(item), true))
                {
                    return false;
                }
            }
        }

        // The root path needs one repository: the single item's file, a common file for the
        // selection, an explicit directory, or a source.
        if (isVariableSupported(EditorSetting.repositoryRootPathKey))
        {
            if (this.singleItem != null)
            {
                if (this.fileResolver.getFile(this.singleItem) == null)
                {
                    return false;
                }
            }
            else if (this.items.size() > 0)
            {
                if (this.commonFile == null)
                {
                    return false;
                }
            }
            else if (this.explicitFile == null && this.singleSource == null)
            {
                return false;
            }
        }

        if (isVariableSupported(EditorSetting.remoteUrlKey))
        {
            // A tool using the remote URL variable needs a URL.
            if (this.label == null)
            {
                return false;
            }
        }

        if (isVariableSupported(EditorSetting.commitKey))
        {
            if (this.primaryVariable == null)
            {
                return false;
            }
            else if (this.secondaryVariable != null && !isVariableSupported(EditorSetting.commit2Key))
            {
                return false;
            }

            // Three states: TRUE requires TitledEntry values, FALSE forbids them, and null accepts
            // either.
            Boolean forBranch = this.tool.getForRefs();
            if (Boolean.TRUE.equals(forBranch))
            {
                if (this.primaryVariable == null || !(this.primaryVariable instanceof TitledEntry))
                {
                    return false;
                }
                if (this.secondaryVariable != null && !(this.secondaryVariable instanceof TitledEntry))
                {
                    return false;
                }
            }
            else if (Boolean.FALSE.equals(forBranch))
            {
                if (this.primaryVariable instanceof TitledEntry)
                {
                    return false;
                }
                if (this.secondaryVariable != null && this.secondaryVariable instanceof TitledEntry)
                {
                    return false;
                }
            }
        }

        // The final check requires at least one piece of context; with nothing given, the tool is
        // not applicable.
        if (this.singleItem != null && this.fileResolver.getFile(this.singleItem) != null)
        {
            return true;
        }
        if (this.items.size() > 0)
        {
            return true;
        }
        if (this.primaryVariable != null)
        {
            return true;
        }
        if (this.explicitFile != null)
        {
            return true;
        }
        if (this.singleSource != null)
        {
            return true;
        }

        return false;
    }

    /**
     * Stores the starting location for the next save chooser and returns it, so it can be used
     * inside an expression.
     */
    static File setSaveFile(File result)
    {
        return saveFile = result;
    }
}
