/*
 * Wizard page where the user either names a remote repository URL to clone or picks an existing
 * local repository directory, chosen by two radio buttons that enable the matching field.
 * checkEditor validates whichever field is being checked. apply then works out which version
 * control types a URL could mean from its scheme, path extension and host, keeps only the types
 * the page was built for, and asks the user when more than one remains. It then hands a
 * type-specific task to the page switcher. For a local directory it tests for Git first, then
 * Mercurial. createControl must run before the other instance methods, since they use the fields
 * it creates.
 */
package norterex;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNURL;

public final class RemoteRepositoryPage extends WizardPage implements EditorChecker {

    /**
     * Each flag reads a camel-case property name first and falls back to a hyphenated one.
     * Extension-based narrowing is on by default; treating file: URLs as SVN is off by default.
     */
    private static final boolean limitTypeDetection = SystemProps.getBooleanProperty(
        "clone.limitTypeDetectionBasedOnExtension",
        SystemProps.getBooleanProperty("clone.limit-type-detection-based-on-extension", true));
    private static final boolean fileProtocol = SystemProps.getBooleanProperty("svn.fileProtocol",
        SystemProps.getBooleanProperty("svn.file-protocol", false));

    private final ClientContext context;
    private final String initialUrl;
    private final File initialDirectory;

    /**
     * Supported types, copied in the constructor; their order fixes the order of candidate lists
     * and of the choices in the selection dialog.
     */
    private final List repositoryTypes;
    private final ManagedSettings settings;
    private final HostingProviders providerSettings;
    private final ClientConfig gitExecutableSource;
    private final CommandEnvironment credentials;
    private final TaskContext proxySettings;
    private final DialogParent errorDisplay;

    private final OpenListener repositoryCloner;
    private final ResultListener2 jobFactory;

    private final RepositoryDetector2 preferences;
    private final RangeLookup eventBus;
    /**
     * Receives the clone or listing task chosen in apply; created in the constructor and placed at
     * the bottom of the page.
     */
    private final ControlRefreshView pageSwitcher;

    private RadioButtonField typeRadio;
    private ValidatedField providerField;
    private RadioButtonField gitOrHgRadio;
    private DirectoryField directoryField;

    @Nullable
    public static BlockSplit checkUnsupportedHost(@Nullable String host) {
        if (host == null) {
            return null;
        }
        String h = host.toLowerCase();

        if (h.contains("github.com")) {
            return new BlockSplit("Can't clone an SVN repository from GitHub.",
                "GitHub uses a non-standard SVN server and hence those repositories can't be cloned with " + AppLocations.getSecondaryPath() +
                    ".");
        }
        if (h.contains(".svn.codeplex.com")) {
            return new BlockSplit("Can't clone an SVN repository from CodePlex.",
                "CodePlex uses a non-standard SVN server and hence those repositories can't be cloned with " + AppLocations.getSecondaryPath() +
                    ".");
        }
        return null;
    }

    /**
     * Any non-null scheme other than file counts as possibly SVN; when the file-protocol flag is
     * set, every scheme passes, even a null one.
     */
    public static boolean isSvnProtocol(String scheme) {
        return fileProtocol || (scheme != null && !scheme.equals("file"));
    }

    public RemoteRepositoryPage(@NotNull ClientContext context,
                                @Nullable String url,
                                @Nullable File directory,
                                List repositoryTypes,
                                @NotNull WizardDialog wizard,
                                @NotNull ManagedSettings settings,
                                @NotNull HostingProviders providerSettings,
                                @NotNull ClientConfig gitExecutableSource,
                                @NotNull CommandEnvironment credentials,
                                @NotNull OpenListener repositoryCloner,
                                @NotNull ResultListener2 jobFactory,
                                @NotNull RepositoryDetector2 preferences,
                                @NotNull RangeLookup eventBus,
                                @NotNull TaskContext proxySettings,
                                @NotNull DialogParent errorDisplay) {
        super("Repository", wizard);

        // At least one type is required; getDescription throws when none of Git, SVN or Mercurial
        // is present.
        Assertions.check(repositoryTypes.size() > 0);

        this.context = context;
        this.initialUrl = url;
        this.initialDirectory = directory;
        this.repositoryTypes = new ArrayList<>(repositoryTypes);
        this.settings = settings;
        this.providerSettings = providerSettings;
        this.gitExecutableSource = gitExecutableSource;
        this.credentials = credentials;
        this.repositoryCloner = repositoryCloner;
        this.jobFactory = jobFactory;
        this.preferences = preferences;
        this.eventBus = eventBus;
        this.proxySettings = proxySettings;
        this.errorDisplay = errorDisplay;

        pageSwitcher = new ViewFilterAction(false, this, getWizard(), this.proxySettings);
    }

    /**
     * Validates the given editor.
     * <p/>
     * If the editor contains invalid data, the {@code ValidationException2} may be thrown, whose message must be human readable.
     *
     * @param editor the editor to be checked
     * @throws ValidationException2
     *          thrown in case of invalid data
     */
    @Override
    public void checkEditor(@NotNull CheckableEditor editor) throws ValidationException2 {
        // The URL passes when some supported type fits its scheme, extension and host.
        // checkUnsupportedHost is not consulted here; such URLs are handled in openRepository.
        if (editor == providerField.getField()) {
            String rawValue = providerField.getRawValue();
            if (rawValue == null) {
                throw new ValidationException2(CloneDialogStrings.getRemoteUrlHint());
            }

            RemoteLocation remoteUrl = RemoteLocation.parse(rawValue);

            List vcsTypes = candidateTypes(remoteUrl);

            if (vcsTypes.isEmpty()) {
                throw new ValidationException2(CloneDialogStrings.getUnsupportedTypeMessage());
            }
        }
        else if (editor == directoryField.getField()) {
            File directory = directoryField.getFile();
            if (directory == null) {
                throw new ValidationException2(CloneDialogStrings.getLocalRootHint());
            }

            // The directory passes if it is a repository of at least one supported local type; Git
            // detection uses the configured Git executable's directory.
            boolean ok = false;

            if (repositoryTypes.contains(VcsType2.GIT) &&
                GitRepositoryHandle.isGitRepository(directory, gitExecutableSource.getGitExecutable().getDirectory())) {
                ok = true;
            }
            if (repositoryTypes.contains(VcsType2.HG) && HgRepository.isValidRepository(directory)) {
                ok = true;
            }

            if (!ok) {
                throw new ValidationException2(CloneDialogStrings.getLocalRootHint());
            }
        }
    }

    @Override
    public String getDescription() {
        boolean git = repositoryTypes.contains(VcsType2.GIT);
        boolean svn = repositoryTypes.contains(VcsType2.SVN);
        boolean hg = repositoryTypes.contains(VcsType2.HG);

        // Combinations are tested from widest to narrowest, so Git plus Mercurial without SVN
        // falls through to the Git-only text, and SVN plus Mercurial without Git gets the SVN
        // text.
        if (git && svn && hg) {
            return "Specify the Git, Mercurial or SVN repository to clone.";
        }
        if (git && svn) {
            return "Specify the Git or SVN repository to clone.";
        }
        if (git) {
            return "Specify the Git repository to clone.";
        }
        if (svn) {
            return "Specify the SVN repository to clone.";
        }
        if (hg) {
            return "Specify the Mercurial repository to clone.";
        }
        throw new RegistrationException();
    }

    @Override
    @NotNull
    public Control createControl(@NotNull Composite parent) {
        Composite params = WidgetFactory.createOutlinedComposite(parent);

        boolean git = repositoryTypes.contains(VcsType2.GIT);
        boolean svn = repositoryTypes.contains(VcsType2.SVN);
        boolean hg = repositoryTypes.contains(VcsType2.HG);

        SelectionGroup selectionGroup = new SelectionGroup();

        typeRadio = new RadioButtonField(
            CloneDialogStrings.getRemoteTypeLabel(git, svn, hg), selectionGroup, params);

        gitOrHgRadio = new RadioButtonField(
            CloneDialogStrings.getLocalTypeLabel(git, hg), selectionGroup, params);
        // The local option is usable only with Git or Mercurial, because checkEditor and apply
        // recognise no other local repository types.
        gitOrHgRadio.setEnabled(git || hg);

        TagNameField urlEditor = new TagNameField(CloneDialogStrings.getRepositoryUrlLabel(), params);

        providerField = new ValidatedField(urlEditor, "Provider", params);
        Control exampleLabel = TextControls.createLabel("ssh://user@server:port/repository-path" +
                (svn ? " or svn://server:port/repository-path" : ""),
            UiThread.getEventQueue().getDefaultFont(), params);

        // An explicitly given directory takes precedence over the remembered default.
        File directory = (initialDirectory != null) ? initialDirectory : settings.getDefaultFile();

        directoryField = FolderDialogs.createFolderDialogForFile(
            CloneDialogStrings.getLocalDirectoryLabel(), directory, context,
            CloneDialogStrings.getLocalRepositoryHint(), preferences, errorDisplay, params);

        Control pageSwitcherPanel = pageSwitcher.createControl(params);

        // The URL field and example label follow the remote radio and the directory field follows
        // the local radio; apply and getFocusControl pick whichever field is enabled.
        EnablementRule.forSources(typeRadio,
            EnablementRule.forToggle(providerField),
            EnablementRule.forControl(exampleLabel));
        EnablementRule.forSources(gitOrHgRadio, EnablementRule.forToggle(directoryField));

        // Fills the URL box with the remembered URLs and preselects the given URL, or else one
        // read from the clipboard.
        prefillUrl(urlEditor);

        PopupMenuShower accountMenu = AccountMenuFactory.createAccountMenu(providerSettings, proxySettings,
            providerField, eventBus, errorDisplay);
        providerField.setMenu(accountMenu);

        typeRadio.onSelected();

        registerEditors(getEditorRegistry());

        MnemonicAssigner mnemonics = MnemonicAssigner.create();
        typeRadio.applyStyle(mnemonics);
        providerField.applyStyle(mnemonics);
        gitOrHgRadio.applyStyle(mnemonics);
        directoryField.applyStyle(mnemonics);
        mnemonics.assign();

        GridLayoutHelper layout = GridLayoutHelper.createGrid(params);
        layout.addColumnSpacing();
        layout.addColumnScaled();
        layout.addColumnPadding();
        layout.addColumnGrow();
        layout.addColumnPadding();
        layout.addColumnScaled();

        layout.addRowFixed();
        layout.addColumnFixed();
        layout.addRowFixed();
        layout.addColumnFixed();
        layout.addRowFixed();
        layout.addSectionGapRow();
        layout.addRowFixed();
        layout.addColumnFixed();
        layout.addRowFixed();
        layout.addSectionGapRow();
        layout.addRowFixed();

        layout.placeRefSpan(typeRadio, 0, 0, 1, 6);

        layout.placeItem(providerField.getField(), 2, 1);
        layout.placeWithFlags(providerField.getComposite(), 2, 5, false, true, false, true);

        layout.placeSpan(exampleLabel, 4, 3, 1, 3);

        layout.placeRefSpan(gitOrHgRadio, 6, 0, 1, 6);

        layout.placeItem(directoryField.getField(), 8, 1);
        layout.placeWithFlags(directoryField.getComposite(), 8, 5, false, true, false, true);

        layout.placeFull(pageSwitcherPanel, 10, 0, 1, 6, false, true, true, true);

        return params;
    }

    @Override
    public void apply() {
        // The enabled field decides the path; the last branch is reached only if neither field is
        // enabled.
        if (providerField.isEnabled()) {
            openRepository(providerField.getFormattedValue());
        }
        else if (directoryField.isEnabled()) {
            File directory = directoryField.getFile();
            // checkEditor rejects a null directory, so a non-null value is required here.
            directory = Assertions.checkNotNull(directory);

            // The directory is remembered before detection; if it is neither a supported Git nor a
            // Mercurial repository, nothing further happens.
            settings.setLastFile(directory);

            GitExecutable gitExecutable = gitExecutableSource.getGitExecutable();
            if (repositoryTypes.contains(VcsType2.GIT) && GitRepositoryHandle.isGitRepository(directory, gitExecutable.getDirectory())) {
                // A local Git repository goes to the page switcher as a listing task, while
                // Mercurial is opened directly through the cloner.
                pageSwitcher.refresh(new ListRevisionsTask(jobFactory, gitExecutable, directory));
            }
            else if (repositoryTypes.contains(VcsType2.HG) && HgRepository.isValidRepository(directory)) {
                repositoryCloner.openFile(directory);
            }
        }
        else {
            throw new RegistrationException();
        }
    }

    @Override
    public Control getFocusControl() {
        if (providerField.isEnabled()) {
            return providerField.getControl();
        }
        if (directoryField.isEnabled()) {
            return directoryField.getControl();
        }
        else {
            return super.getFocusControl();
        }
    }

    private void prefillUrl(TagNameField editor) {
        String url = initialUrl;
        if (url == null) {
            url = readUrlFromClipboard(editor.getCombo().getDisplay());
        }

        editor.setItems(settings.getClonedUrls(), url);
    }

    @Nullable
    private String readUrlFromClipboard(Display display) {
        // The clipboard holds a native resource, so it is disposed in finally on every path.
        Clipboard clipboard = new Clipboard(display);
        try {
            Object content = clipboard.getContents(TextTransfer.getInstance());
            if (!(content instanceof String)) {
                return null;
            }
            String value = (String) content;
            if (value.length() >= 500) {
                return null;
            }

            return value.contains("://") ? new URI(value).toString() : null;
        }
        catch (URISyntaxException ignored) {
            return null;
        }
        finally {
            clipboard.dispose();
        }
    }

    private void registerEditors(CheckingEditorRegistry registry) {
        registry.registerCheckingEditor(typeRadio, this);
        registry.registerCheckingEditor(gitOrHgRadio, this);
        registry.registerCheckingEditor(providerField.getField(), this);
        registry.registerCheckingEditor(directoryField.getField(), this);
    }

    private void openRepository(String url) {
        final RemoteLocation remoteUrl = RemoteLocation.parse(url);
        // An empty candidate list makes this method do nothing.
        List candidates = candidateTypes(remoteUrl);

        if (candidates.isEmpty()) {
            return;
        }

        // If SVN is a candidate on an unsupported host, a warning is shown only when SVN is the
        // sole candidate; otherwise SVN is dropped and the remaining types go on.
        if (candidates.contains(VcsType2.SVN)) {
            BlockSplit blocked = checkUnsupportedHost(remoteUrl.getHost(false));
            if (blocked != null) {
                if (candidates.size() == 1) {
                    MessageDialog dialog = MessageDialog.showWarning(
                        getWizard().getTitle(), (String) blocked.getFirst(), (String) blocked.getSecond(), false, errorDisplay);
                    dialog.show(OptionHandler.DUMMY);
                    return;
                }

                candidates.remove(VcsType2.SVN);
            }
        }

        // A single candidate is cloned directly; several lead to a dialog listing display names in
        // candidate order, with the first one preselected.
        if (candidates.size() == 1) {
            cloneWith((VcsType2) candidates.get(0), remoteUrl);
            return;
        }

        final List labels = new ArrayList<>();
        for (Object vcsType : candidates) {
            labels.add(((VcsType2) vcsType).getDisplayName());
        }

        BaseDialog dialog = OptionsDialog.create(
            CloneDialogStrings.getTypeSelectionTitle(),
            "Select the type of repository you are going to clone.",
            "The specified URL protocol is ambiguous and may refer to different types of repositories.",
            labels,
            0,
            errorDisplay
        );

        dialog.show(new OptionHandler() {
            @Override
            public void handleOption(int index) {
                // A negative index selects nothing, and a disposed wizard can no longer take a
                // task; since the labels were built in candidate order, the index maps straight
                // back into candidates.
                if (index < 0) {
                    return;
                }
                if (getWizard().isDisposed()) {
                    return;
                }

                cloneWith((VcsType2) candidates.get(index), remoteUrl);
            }
        });
    }

    private void cloneWith(VcsType2 vcsType, RemoteLocation remoteUrl) {
        // Each type gets its own task: Git and SVN tasks take the job factory and Git executable
        // source, while the Mercurial task takes the cloner and credentials.
        if (vcsType == VcsType2.GIT) {
            pageSwitcher.refresh(new RunGitCommandTask(remoteUrl, jobFactory, gitExecutableSource));
        }
        else if (vcsType == VcsType2.HG) {
            pageSwitcher.refresh(new MercurialConnectivityCheckTask(remoteUrl, repositoryCloner, credentials));
        }
        else if (vcsType == VcsType2.SVN) {
            pageSwitcher.refresh(new ResolveRepositoryTask(remoteUrl, jobFactory, gitExecutableSource));
        }
        else {
            throw new RegistrationException();
        }
    }

    private List candidateTypes(RemoteLocation remoteUrl) {
        final String scheme = remoteUrl.getScheme();
        final String protocol = (scheme != null) ? scheme.toLowerCase() : null;
        final Set candidates = new HashSet<>();

        if (protocol == null) {
            candidates.add(VcsType2.GIT);
        }
        else {
            if ("git".equals(protocol)) {
                candidates.add(VcsType2.GIT);
            }
            else if ("hg".equals(protocol)) {
                candidates.add(VcsType2.HG);
            }
            else if ("git+ssh".equals(protocol)) {
                candidates.add(VcsType2.GIT);
                candidates.add(VcsType2.HG);
            }
            else if ("ssh".equals(protocol) || "http".equals(protocol) || "https".equals(protocol)) {
                candidates.add(VcsType2.GIT);
                candidates.add(VcsType2.HG);

                filterByExtension(remoteUrl, candidates);
                filterByHost(remoteUrl, candidates);
            }

            // If SVNKit rejects the URL, SVN is not added and the set stays as the steps above
            // left it.
            try {
                if (isSvnProtocol(protocol)) {
                    SVNURL.parseURIDecoded(remoteUrl.toString());
                    candidates.add(VcsType2.SVN);
                }

                filterByExtension(remoteUrl, candidates);
                filterByHost(remoteUrl, candidates);
            }
            catch (SVNException ignored) {
            }
        }

        final List result = new ArrayList<>();

        // The result follows repositoryTypes order and drops unsupported types; for example, {GIT,
        // HG} on a Git-only page becomes [GIT].
        for (Object vcsType : repositoryTypes) {
            if (candidates.contains(vcsType)) {
                result.add(vcsType);
            }
        }

        return result;
    }

    /**
     * A host substring match narrows the set to Git alone or to SVN alone; retainAll can leave the
     * set empty, which then yields an empty candidate list.
     */
    private void filterByHost(RemoteLocation remoteUrl, Set candidates) {
        String host = remoteUrl.getHost(false);
        if (host == null) {
            return;
        }

        if (host.contains("github.")) {
            candidates.retainAll(Collections.singleton(VcsType2.GIT));
        }
        else if (host.contains(".svn.codeplex.com")) {
            candidates.retainAll(Collections.singleton(VcsType2.SVN));
        }
    }

    /**
     * The path is lower-cased, so .GIT and .git match alike; a .git suffix keeps only Git and a
     * .hg suffix keeps only Mercurial, unless the limit flag is off.
     */
    private static void filterByExtension(RemoteLocation remoteUrl, Set candidates) {
        String path = Assertions.checkNotNull(remoteUrl.getPath(true)).toLowerCase();
        if (!limitTypeDetection) {
            return;
        }

        if (path.endsWith(".git")) {
            candidates.retainAll(Collections.singleton(VcsType2.GIT));
        }
        else if (path.endsWith(".hg")) {
            candidates.retainAll(Collections.singleton(VcsType2.HG));
        }
    }

}
