/*
 * Wraps a JGit repository that mirrors Subversion remotes, and bundles its on-disk layout, Git
 * config, a separate metadata config file, the svn remote list and the path name encoder into one
 * object. The static factories open or wrap a repository. The constructor then calls ensureLoaded,
 * which builds gitConfig, metadata, eolPolicy and remotes; most accessors call it again, so state
 * cleared by flushCaches, reopenRepository or releaseState is rebuilt from disk on next use. Blob,
 * commit and tag writes each use their own short-lived ObjectInserter, ref lookups go through the
 * JGit ref database, and ref-to-branch links go to a lazily created branch mapper. close releases
 * the repository and disposes the shared session cache, after which the object cannot be used.
 */
package norterex;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.Stack;

import lombok.SneakyThrows;
import org.eclipse.jgit.diff.RawText;
import org.eclipse.jgit.errors.IncorrectObjectTypeException;
import org.eclipse.jgit.events.RefsChangedEvent;
import org.eclipse.jgit.internal.storage.file.FileRepository;
import org.eclipse.jgit.lib.CommitBuilder;
import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.ObjectInserter;
import org.eclipse.jgit.lib.Ref;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.lib.StoredConfig;
import org.eclipse.jgit.lib.TagBuilder;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.jgit.storage.file.FileRepositoryBuilder;
import org.eclipse.jgit.util.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.tmatesoft.svn.core.ISVNCanceller;
import org.tmatesoft.svn.core.internal.util.SVNPathUtil;

public class GitSvnRepository {

    static {
        // sun.jnu.encoding is tried first, and file.encoding is used only when it is absent; if
        // both are absent, defaultEncoding stays null.
        String enc = System.getProperty("sun.jnu.encoding");

        if (enc == null) {
            enc = System.getProperty("file.encoding");
        }
        defaultEncoding = enc;

        final String os = System.getProperty("os.name");
        // A case-insensitive substring test, so any os.name containing "windows" counts, while a
        // missing property counts as not Windows. The flag drives the CR LF line separator, case
        // sensitivity, core.eol and the preferBare default.
        windows = os != null && StringUtils.toLowerCase(os).indexOf("windows") != -1;
    }

    public static final ISVNCanceller canceller = new SvnCanceller();
    private final static boolean windows;

    /**
     * Held only so reopen can pass the same choice to openRepository.
     */
    private final boolean preferBare;
    /**
     * May be null; it is passed to RepositoryFactory.create and on to reopened instances.
     */
    private final RemoteSessionHandler svnSettings;
    /**
     * Built from svnSettings in the constructor, shared with every SvnRemote this object creates,
     * and disposed in close.
     */
    private final RepositoryFactory cache;
    private final RepoPolicy options;

    /**
     * Shared by all instances because it is static; it stays "?" until setIdentity is called, and
     * initRepository records it as the creation version in the metadata.
     */
    public static String identity = "?";

    /**
     * Default encoding: sun.jnu.encoding, or file.encoding if that is not set.
     */
    public static final String defaultEncoding;

    /**
     * Format versions written into the metadata of a new repository; no reader in this program
     * checks them yet, so the first format is written.
     */
    public static final int DEFAULT_THRESHOLD = 1;
    public static final int DEFAULT_SECONDARY_THRESHOLD = 1;

    public static int instanceCount = 0;
    public static int sessionCount = 0;

    /**
     * Not final because initRepository swaps a work-tree layout for a bare one when a bare
     * repository is requested.
     */
    private RepoPaths layout;

    /**
     * Set to null by close; getRepository then fails its null check.
     */
    private Repository repository;
    /**
     * True when this object opened the repository and must close it in releaseState; cleared after
     * closing so a second release does not close it twice.
     */
    private boolean repositoryOpen;
    /**
     * When true, reopenRepository keeps the caller's repository object instead of opening a new
     * FileRepository.
     */
    private boolean managedRepo;

    private boolean fileModeEnabled;

    /**
     * gitConfig, metadata and eolPolicy are tested together by ensureLoaded; clearing any one of
     * them makes it rebuild all of them and the remotes.
     */
    private ConfigAdapter gitConfig;
    private GitConfigFile metadata;

    private PathEncoder eolPolicy;

    private CommitObjectStore remoteTracker;
    private StreamConverter tagIndex;

    private CommitInfoSource revisionMapper;
    private TreeOperations branchMapper;

    private RefStore remotes;

    /**
     * Order matters: resolveSvnUrl and findUrlFormat try the entries front to back, and
     * registerUrlFormats adds exactly two.
     */
    private final List<Resolver> urlFormats = new ArrayList<Resolver>(2);

    /**
     * Cached result of getGitCommand; it is null when no usable git binary was found.
     */
    private String gitCommand;
    /**
     * Kept separately so that a null gitCommand is cached too and the binary is probed at most
     * once per instance.
     */
    private boolean gitCommandResolved;

    public static void setIdentity(@NotNull String identity) {
        GitSvnRepository.identity = identity;
    }

    @NotNull
    public static GitSvnRepository open(@NotNull File projectDir, @Nullable RemoteSessionHandler svnSettings,
                                   @NotNull RepoPolicy options) {
        // preferBare defaults to true everywhere except Windows.
        return openRepository(projectDir, svnSettings, options, !windows);
    }

    @NotNull
    @SneakyThrows
    public static GitSvnRepository openRepository(@NotNull File projectDir, @Nullable RemoteSessionHandler svnSettings,
                                             @NotNull RepoPolicy options,
                                             boolean preferBare) {
        // The work-tree layout is tried first. Only when it does not report isSvnOnly is the bare
        // layout of the same directory tried, and it replaces p when it does report isSvnOnly.
        RepoPaths p = RepoPaths.forWorkTree(projectDir);
        boolean isBare = false;
        if (!p.isSvnOnly()) {
            RepoPaths bareLayout = RepoPaths.forBare(projectDir);
            isBare = bareLayout.isSvnOnly();
            if (isBare) {
                p = bareLayout;
            }
        }

        FileRepository repo;
        try {
            // isBare decides whether the builder is put into bare mode.
            repo = createFileRepository(p.getGitDir(), options.getFS(), isBare);
        }
        catch (IOException e) {
            // @SneakyThrows lets the checked GitException leave this method without a throws
            // clause.
            throw GitException.wrap(e);
        }

        // A repository opened here is marked open, so this object closes it, and unmanaged, so
        // reopenRepository may replace it.
        return new GitSvnRepository(p, svnSettings, options, preferBare, repo, true, false);
    }

    @NotNull
    public static GitSvnRepository wrap(@NotNull Repository repository,
                                   @Nullable RemoteSessionHandler svnSettings,
                                   @NotNull RepoPolicy options) {
        // A caller's repository is marked not open and managed, so releaseState never closes it
        // and reopenRepository keeps it.
        return wrapWithFlags(repository, svnSettings, options, false, true);
    }

    @NotNull
    public static GitSvnRepository wrapWithFlags(@NotNull Repository repository,
                                            @Nullable RemoteSessionHandler svnSettings,
                                            @NotNull RepoPolicy options,
                                            boolean repositoryOpen,
                                            boolean managedRepo) {
        // For a bare repository, the layout is rooted at its git directory; otherwise it is rooted
        // at the work tree.
        File f = repository.isBare() ? repository.getDirectory() : repository.getWorkTree();
        RepoPaths p = repository.isBare() ? RepoPaths.forBare(f) : RepoPaths.forWorkTree(f);

        // Ignores any caller preference and derives preferBare from the platform, as open does.
        return new GitSvnRepository(p, svnSettings, options, !windows, repository, repositoryOpen, managedRepo);
    }

    @NotNull
    public static FileRepository createFileRepository(File gitDir,
                                                      org.eclipse.jgit.util.FS fs,
                                                      boolean isBare) throws IOException {
        FileRepositoryBuilder builder = new FileRepositoryBuilder();
        builder = builder.setGitDir(gitDir);
        builder = builder.setFS(fs);
        if (isBare) {
            builder = builder.setBare();
        }
        // Applied to the builder before setup(), so it takes effect in the repository built from
        // it.
        GitUtils.addAlternates(builder);
        return new FileRepository(builder.setup());
    }

    /**
     * Follows only from the platform flag: true everywhere except Windows.
     */
    public static boolean isCaseSensitive() {
        return !isWindows();
    }

    public static boolean isWindows() {
        return windows;
    }

    /**
     * The URL formats are registered first and the fields are assigned next, because ensureLoaded
     * reads repository, options and layout. The session cache is built last, from svnSettings,
     * which may be null.
     */
    private GitSvnRepository(@NotNull RepoPaths p,
                        @Nullable RemoteSessionHandler svnSettings,
                        @NotNull RepoPolicy options,
                        boolean preferBare,
                        @NotNull Repository repository,
                        boolean repositoryOpen,
                        boolean managedRepo) {
        registerUrlFormats();
        this.layout = p;
        this.svnSettings = svnSettings;
        this.options = options;
        this.preferBare = preferBare;
        this.repository = repository;
        this.repositoryOpen = repositoryOpen;
        this.managedRepo = managedRepo;
        this.ensureLoaded();
        this.cache = RepositoryFactory.create(svnSettings);
    }

    @NotNull
    public CommitObjectStore getRemoteTracker() {
        // Created on first call and reused afterwards; it is bound to this instance.
        if (remoteTracker == null) {
            remoteTracker = new GitSvnMetadataStorage(this);
        }
        assert remoteTracker != null;
        return remoteTracker;
    }

    @Nullable
    public StreamConverter getTagIndex() {
        return tagIndex;
    }

    public CommitInfoSource getRevisionMapper() {
        // Created on first use and kept for the lifetime of this object, since no shown path
        // clears it.
        if (revisionMapper == null) {
            revisionMapper = new CommitInfoResolver(this);
        }
        return revisionMapper;
    }

    public TreeOperations getBranchMapper() {
        // Created on first use; every ref-mapping method below delegates to this one instance.
        if (branchMapper == null) {
            branchMapper = new BranchConfigWriter(this);
        }
        return branchMapper;
    }

    @NotNull
    public RepositoryFactory getCache() {
        assert cache != null;
        return cache;
    }

    @NotNull
    public Repository getRepository() {
        // The null check catches use after close, which sets repository to null.
        Diagnostics.requireNotNull(repository);
        assert repository != null;
        return repository;
    }

    @NotNull
    public RefStore getRemotes() {
        // remotes is assigned only by ensureLoaded, which the constructor runs, so it is set from
        // construction on.
        assert remotes != null;
        return remotes;
    }

    @NotNull
    public ConfigAdapter getGitConfig() {
        assert gitConfig != null;
        return gitConfig;
    }

    @NotNull
    public RepoPaths getLayout() {
        assert layout != null;
        return layout;
    }

    public boolean isFileModeEnabled() {
        return fileModeEnabled;
    }

    public boolean isIndexAbsent() {
        ensureLoaded();
        // True when no index file exists on disk, for example in a bare repository or one that was
        // just created.
        return !repository.getIndexFile().exists();
    }

    /**
     * Returns collection of refs stored in the Git repository
     */
    @NotNull
    public Collection<GitRef> listRefs() {
        ensureLoaded();
        // Only the ref names are used; each one is parsed again into a GitRef below.
        Set<String> names = repository.getAllRefs().keySet();
        Collection<GitRef> refs = new ArrayList<GitRef>(names.size());
        for (String n : names) {
            try {
                refs.add(GitRefName.of(n).toRef());
            } catch (CommitParseException e) {
                // Names GitRefName cannot parse are logged and left out, so the result can be
                // smaller than the repository's ref set.
                Diagnostics.getLogger().warn("Unsupported reference name '" + n + "', skip it");
            }
        }
        return refs;
    }

    @NotNull
    public Collection<GitRef> listTrackedRefs() {
        // A HashSet, so duplicate refs collapse and the order of listRefs is not kept.
        HashSet<GitRef> refs = new HashSet<GitRef>();
        for (GitRef ref : listRefs()) {
            // Keep only HEAD, local branches, remotes, remote tags and tags
            String n = ref.getName();
            // HEAD must match exactly, while the other kinds are matched by prefix; any other
            // namespace, such as refs/notes/, is dropped.
            if (n.equals("HEAD") ||
                n.startsWith("refs/heads/") ||
                n.startsWith("refs/remotes/") ||
                n.startsWith("refs/remote-tags/") ||
                n.startsWith("refs/tags/")) {
                refs.add(ref);
            }
        }
        return refs;
    }

    /**
     * Walks the svn base directory and collects an entry for every directory
     * that contains a rev map file
     */
    @NotNull
    public Collection<GitRef> listRepositoryFiles() {
        ensureLoaded();
        Collection<GitRef> names = new LinkedList<GitRef>();
        File mainDir = getLayout().getSvnBase();
        // A depth-first walk with an explicit stack instead of recursion; a missing base gives an
        // empty result as long as listFilesSorted returns an empty array for it.
        Stack<File> dirs = new Stack<File>();
        dirs.push(mainDir);
        while (!dirs.isEmpty()) {
            File cur = dirs.pop();
            // Entries are sorted within each directory, but the stack pops the sorted
            // subdirectories in reverse, so the last of them is visited first.
            for (File f : FileUtils3.listFilesSorted(cur)) {
                if (f.isDirectory())
                    dirs.push(f);
                // The entry comes from the directory that holds the rev map file, not from the
                // file itself; names is a list, so two matching files in one directory give two
                // entries.
                if (f.isFile() && layout.isRevMapFile(f))
                    names.add(layout.refForFile(cur));
            }
        }
        return names;
    }

    @NotNull
    public GitConfigFile getMetadata() {
        ensureLoaded();
        assert metadata != null;
        return metadata;
    }

    /**
     * Returns the current platform-specific line separator
     *
     */
    @NotNull
    public String getLineSeparator() {
        // Makes the same platform choice that initRepository writes into core.eol.
        return isWindows() ? "\r\n" : "\n";
    }

    @NotNull
    public String getLfNewline() {
        return "\n";
    }

    @NotNull
    public RepoPolicy getOptions() {
        assert options != null;
        return options;
    }

    @NotNull
    public PathEncoder getEolPolicy() {
        ensureLoaded();
        assert eolPolicy != null;
        return eolPolicy;
    }

    public boolean isCompatibilityMode() {
        // Reads the field directly without ensureLoaded; after releaseState the remotes object
        // stays in place until the next reload replaces it.
        return remotes.isSvnMode();
    }

    public boolean hasSvnRemoteHead() {
        // True whenever the metadata records a detached state.
        return getMetadata().getDetachedState() != null;
    }

    public boolean hasRemotes() {
        return getRemotes().getRemotes().size() > 0;
    }

    /**
     * Whether an svn remote of the given name is configured.
     */
    public boolean hasRemote(@NotNull VcsType name) {
        return getRemotes().findRemote(name) != null;
    }

    public boolean isBare() {
        return repository.isBare();
    }

    @NotNull
    public InputStream openBlob(@NotNull CommitHash oid) {
        // The git command may be null when no usable git binary was found; GitUtils.openBlobStream
        // receives it as it is.
        InputStream s = GitUtils.openBlobStream(repository, oid, getGitCommand());
        assert s != null;
        return s;
    }

    @NotNull
    public byte[] readBlob(@NotNull CommitHash blob) {
        byte[] bytes = GitUtils.getBlobBytes(repository, blob);
        assert bytes != null;
        return bytes;
    }

    @NotNull
    public CommitHash writeBlob(@NotNull byte[] data) {
        // Writes the whole array, from offset 0 to data.length.
        CommitHash ref = writeBlobRange(data, 0, data.length);
        assert ref != null;
        return ref;
    }

    @NotNull
    @SneakyThrows
    public CommitHash writeBlobRange(@NotNull byte[] data, int offset, int length) {
        ObjectInserter ins;
        // The inserter is opened in its own try, so a failure to open it becomes a GitException
        // before the finally block that would close it.
        try {
            ins = repository.getObjectDatabase().newInserter();
        } catch (Exception e) {
            throw new GitException(e.getMessage(), e);
        }
        try {
            ObjectId id = ins.insert(Constants.OBJ_BLOB, data, offset, length);
            // A null id from the conversion is reported as a GitException that names the working
            // directory.
            CommitHash ref = CommitHash.fromNullableId(id);
            if (ref == null) {
                throw new GitException("Couldn't write a blob to the repository at " + layout.getWorkDir());
            }
            assert ref != null;
            return ref;
        }
        catch (IOException e) {
            throw GitException.wrap(e);
        }
        finally {
            // Each write uses its own inserter and closes it here, whether the insert succeeded or
            // failed.
            JGitCloser.closeInserter(ins);
        }
    }

    @NotNull
    @SneakyThrows
    public CommitHash writeBlobStream(@NotNull InputStream stream, long size) {
        ObjectInserter ins;
        try {
            ins = repository.getObjectDatabase().newInserter();
        } catch (Exception e) {
            throw new GitException(e.getMessage(), e);
        }
        try {
            // size is passed to JGit as the blob length, so it must equal the number of bytes the
            // stream supplies.
            ObjectId id = ins.insert(Constants.OBJ_BLOB, size, stream);
            CommitHash ref = CommitHash.fromNullableId(id);
            if (ref == null) {
                throw new GitException("Couldn't write a blob to the repository at " + layout.getWorkDir());
            }
            assert ref != null;
            return ref;
        }
        catch (IOException e) {
            throw GitException.wrap(e);
        }
        finally {
            JGitCloser.closeInserter(ins);
        }
    }

    public boolean isBlobValid(@NotNull CommitHash blob) {
        // Opens the blob as a stream and returns exactly what GitUtils.isBinary reports for it
        // with the flag true.
        return GitUtils.isBinary(openBlob(blob), true);
    }

    /**
     * Whether a text blob can take native line endings: true unless its content already holds
     * CR LF line endings, which are then kept as they are.
     */
    public boolean needsNativeEol(@NotNull CommitHash blob) {
        // readBlob loads the whole blob into memory before RawText inspects it.
        return !RawText.isCrLfText(readBlob(blob));
    }

    /**
     * Whether the git directory of the repository is present on disk.
     */
    public boolean exists() {
        return getLayout().getGitDir().exists();
    }

    /**
     * Initializes the Git repository and its configuration and adds an svn-remote
     *
     * @param remoteConfig        remote repository configuration
     * @param asSvnMirror         whether to initialize in compatibility mode
     * @param pathEncoding        path name encoding
     */
    @SneakyThrows
    public void initRepository(@NotNull SvnRemoteConfig remoteConfig,
                               boolean bare,
                               boolean asSvnMirror,
                               @Nullable String pathEncoding,
                               @NotNull InitParameters eolConfig) {
        // Runs before anything else, so remotes and metadata are loaded even on a repository that
        // has not been set up yet.
        ensureLoaded();
        if (pathEncoding == null) {
            // A missing encoding becomes UTF-8 when options.isSupported() is true, and the
            // platform's defaultEncoding otherwise.
            pathEncoding = options.isSupported() ? "UTF-8" : defaultEncoding;
        }

        // The first remote fixes the mode: with remotes present, asSvnMirror must match the stored
        // mode or init fails; with none, the requested mode is stored.
        if (remotes.getRemotes().size() > 0) {
            if (remotes.isSvnMode() != asSvnMirror) {
                throw new GitException("The repository at " + layout.getGitDir() + " already is in " + (remotes.isSvnMode() ? "compatibility" : "incompatibility") + " mode");
            }
        } else {
            remotes.setSvnMode(asSvnMirror);
        }
        try {
            // Uses the layout's isSvnOnly report as the bare flag; when it is set, the on-disk
            // repository is not created and the pack limits below are skipped.
            boolean isBare = layout.isSvnOnly();
            if (!isBare) {
                if (bare) {
                    // Converting to bare: the layout is rebuilt as bare, rooted at the old working
                    // directory; the old repository is closed, a bare one is opened there, and
                    // reopenRepository reloads the cached config against it.
                    File workingDir = layout.getWorkDir();
                    layout = RepoPaths.forBare(workingDir);
                    repository.close();
                    repository = createFileRepository(workingDir, options.getFS(), true);
                    reopenRepository();
                }
                repository.create(bare);
            }
            StoredConfig config = repository.getConfig();
            // For example, on Windows with EOL processing off this writes true; on any other
            // platform it writes false.
            config.setBoolean("core", null, "autocrlf", GitSvnRepository.isCrlfConversionNeeded(eolConfig));
            config.setString("core", null, "eol", isWindows() ? "crlf" : "lf");
            // core.filemode and core.symlinks come from option checks run against the repository's
            // git directory.
            config.setBoolean("core", null, "filemode", options.isTrackable(repository.getDirectory()));
            config.setBoolean("core", null, "symlinks", options.isVisible(repository.getDirectory()));
            config.setString("svn", null, "pathnameencoding", pathEncoding);
            // gc.auto set to 0 turns off automatic garbage collection, and autodetach false keeps
            // any collection in the foreground.
            config.setBoolean("gc", null, "autodetach", false);
            config.setLong("gc", null, "auto", 0);

            if (!isBare) {
                config.setString("pack", null, "windowmemory", "10m");
                config.setString("pack", null, "packsizelimit", "20m");
            }

            if (bare) {
                config.setBoolean("core", null, "bare", true);
            }

            // One save for all the settings above; an IOException at any point becomes a
            // GitException before the remote is added.
            config.save();
        }
        catch (IOException e) {
            throw GitException.wrap(e);
        }
        // This check runs after the config is saved, so the settings above stay on disk even when
        // the duplicate name makes init fail.
        if (remotes.findRemote(remoteConfig.getName()) != null) {
            throw new GitException("Failed to add svn-remote \"" + remoteConfig.getName() + "\" : remote with such name already exists");
        }
        remotes.addRemote(remoteConfig);
        // Writes the remote list into both the Git config and the metadata file, then records the
        // creation identity.
        remotes.saveConfig(this, gitConfig, metadata);
        metadata.setProgramCreationVersion(identity);
        layout.cleanSvnDir();
    }

    public static boolean isCrlfConversionNeeded(@NotNull InitParameters initConfig) {
        // True only on Windows and only when the init parameters turn EOL processing off.
        return isWindows() && !initConfig.isProcessEols();
    }

    @NotNull
    public GitSvnRepository reopen(@NotNull File projectDir) {
        // Opens a new instance with this one's settings; this instance stays as it is and is not
        // closed.
        return openRepository(projectDir, svnSettings, options, preferBare);
    }

    /**
     * Creates a session for the specified remote
     *
     * @param remoteConfig info about remote repository
     */
    @NotNull
    public SvnRemote createRemoteSession(@NotNull SvnRemoteConfig remoteConfig) {
        // The session shares this object's cache, which close disposes.
        return new SvnRemote(remoteConfig, this, cache);
    }

    /**
     * Finds the remote path for a given svn ref
     *
     * @param ref          ref in SVN to match against
     * @param remoteConfig remote configuration entry
     * @return corresponding remote path in Git, or null if there is no match
     */
    @Nullable
    public BranchMapping findRemoteLocation(@NotNull SvnUrl ref, @NotNull SvnRemoteConfig remoteConfig) {
        // Null when the URL lies outside the remote's parent URL or no branch binding covers its
        // relative path.
        BranchBinding branch = resolveNode(ref, remoteConfig);
        if (branch == null)
            return null;
        return new BranchMapping(remoteConfig, branch);
    }

    @Nullable
    public BranchMapping findRemoteForPath(@NotNull SvnUrl ref) {
        ensureLoaded();
        // Remotes are tried in the order getRemotes returns them, and the first one with a
        // matching binding wins.
        for (SvnRemoteConfig remote : remotes.getRemotes()) {
            BranchBinding branch = resolveNode(ref, remote);
            if (branch == null)
                continue;
            return new BranchMapping(remote, branch);
        }
        return null;
    }

    /**
     * Returns the name of the Git remote the branches of the given SVN remote are tracked under:
     * the segment after refs/remotes/ in the remote's branches binding (or, without one, its fetch
     * binding), such as "svn" for refs/remotes/svn/*. Refs kept directly below refs/remotes/, or
     * outside it, are tracked under the SVN remote's own name.
     */
    @NotNull
    public String getRemoteFor(@NotNull VcsType type) {
        ensureLoaded();
        SvnRemoteConfig config = remotes.getRemote(type);
        BaseTree spec = config.getBranchSpec();
        // The branches binding wins; the fetch binding is used only when there is no branches
        // binding.
        BranchBinding binding = spec.getBranchesPattern() != null ? spec.getBranchesPattern() : spec.getFetchPattern();
        if (binding != null) {
            String ref = binding.getRemoteRef().getName();
            String prefix = "refs/remotes/";
            if (ref.startsWith(prefix)) {
                String rest = ref.substring(prefix.length());
                int slash = rest.indexOf('/');
                if (slash > 0 && rest.substring(0, slash).indexOf('*') < 0) {
                    return rest.substring(0, slash);
                }
            }
        }
        return type.toString();
    }

    /**
     * Drops the cached Git config, metadata file and remotes and reads them again from disk, so
     * changes written by another repository object or command become visible.
     */
    public void flushCaches() {
        // remotes is not cleared here, but ensureLoaded replaces it with a freshly loaded RefStore
        // whenever it rebuilds.
        gitConfig = null;
        metadata = null;
        eolPolicy = null;
        ensureLoaded();
    }

    @Nullable
    public BranchMapping resolveRemoteLocation(@NotNull RevisionResolver2 rev) {
        // Only visible remotes are considered, whereas findRemoteForPath tries all of them.
        SvnRemoteConfig remoteCfg = rev.findRemote(getRemotes().getVisibleRemotes());
        if (remoteCfg == null)
            return null;
        BranchBinding branch = rev.findBranch(remoteCfg);
        if (branch == null)
            return null;
        return new BranchMapping(remoteCfg, branch);
    }

    /**
     * Like resolveRemoteLocation, but only looks at the given remote.
     */
    @Nullable
    public BranchMapping findBranchMapping(@NotNull RevisionResolver2 rev, @NotNull SvnRemoteConfig remoteCfg) {
        BranchBinding branch = rev.findBranch(remoteCfg);
        if (branch == null)
            return null;
        return new BranchMapping(remoteCfg, branch);
    }

    @NotNull
    public RefOrCommitId requireRef(@NotNull GitRef ref) {
        RefOrCommitId result = findRef(ref);
        if (result == null) {
            // throwUnresolvedRef always throws; the following throw is only there so the compiler
            // sees that this branch never falls through.
            throwUnresolvedRef(ref);
            throw new UnsupportedOperationException();
        }
        assert result != null;
        return result;
    }

    /**
     * Searches the underlying Git repository for the specified reference target
     */
    @Nullable
    public RefOrCommitId findRef(@NotNull GitRef ref) {
        return findRefTarget(ref.getRefType());
    }

    @Nullable
    @SneakyThrows
    public RefOrCommitId findRefTarget(@NotNull GitRefName refName) {
        ensureLoaded();
        Ref ref;
        try {
            // A read failure is returned as null, so callers see it the same way as a ref that
            // does not exist.
            ref = repository.findRef(refName.getName());
        }
        catch (IOException e) {
            return null;
        }
        if (ref == null)
            return null;
        // getTarget goes one level: for a symbolic ref it is the ref it points to directly, and
        // for any other ref it is the ref itself.
        Ref leaf = ref.getTarget();
        if (ref.isSymbolic()) {
            return new RefOrCommitId(GitRefName.of(leaf.getName()).toRef());
        }
        else if (leaf.getObjectId() != null) {
            return new RefOrCommitId(CommitHash.fromId(leaf.getObjectId()));
        }
        // Reached by a non-symbolic ref that has no object id.
        throw new UnsupportedOperationException();
    }

    @NotNull
    public CommitHash requireRefCommit(@NotNull GitRef ref) {
        CommitHash result = findRefCommit(ref);
        if (result == null) {
            throwUnresolvedRef(ref);
            throw new UnsupportedOperationException();
        }
        assert result != null;
        return result;
    }

    /**
     * Searches the underlying Git repository for the specified reference target
     */
    @Nullable
    public CommitHash findRefCommit(@NotNull GitRef ref) {
        ensureLoaded();
        // peel is true, so annotated tags are followed down to the object they finally point to.
        return peelToObject(ref, true);
    }

    @Nullable
    @SneakyThrows
    public CommitHash peelToObject(@NotNull GitRef ref, boolean peel) {
        CommitHash refOid = findRefObject(ref);
        if (refOid != null && peel) {
            ObjectId oid = refOid.getObjectId();

            RevWalk rw = new RevWalk(repository);
            try {
                // peel tags until the object is not a tag
                while (true) {
                    // The loop has no normal exit. parseTag throws IncorrectObjectTypeException
                    // once oid is not a tag, and that catch returns the last id. Example: tag A to
                    // tag B to commit C parses A, then B, fails on C and returns C; a branch
                    // pointing at a commit fails at once and returns that commit.
                    oid = rw.parseTag(oid).getObject().getId();
                }
            } catch (IncorrectObjectTypeException e) {
                return CommitHash.fromNullableId(oid);
            } catch (IOException e) {
                throw GitException.wrap(e);
            } finally {
                rw.dispose();
            }
        }
        // Reached when peel is false or the ref was not found.
        return refOid;
    }

    @Nullable
    public CommitHash findRefObject(@NotNull GitRef ref) {
        ensureLoaded();
        return findRefObjectByName(ref.getRefType());
    }

    @Nullable
    public CommitHash findRefObjectByName(@NotNull GitRefName refName) {
        ensureLoaded();
        Ref target;
        try {
            target = repository.findRef(refName.getName());
        }
        catch (IOException e) {
            return null;
        }
        if (target == null)
            return null;
        // findRef resolves symbolic refs, so a symbolic ref yields the id it ends at; a ref with
        // no object yet yields null.
        ObjectId leaf = target.getObjectId();
        if (leaf == null)
            return null;
        return CommitHash.fromNullableId(leaf);
    }

    @SneakyThrows
    public void reopenRepository() {
        // Closes the current repository only when this object opened it. A managed repository
        // keeps its object, and only the cached config and metadata are reloaded.
        releaseState();
        if (!managedRepo) {
            try {
                repository = openFileRepository();
            }
            catch (IOException e) {
                throw GitException.wrap(e);
            }
            repositoryOpen = true;
        }
        ensureLoaded();
    }

    @NotNull
    public FileRepository openFileRepository() throws IOException {
        // Reads isBare() from the repository that is still assigned, so it must run before that
        // field is replaced.
        FileRepository r = createFileRepository(getLayout().getGitDir(), options.getFS(), isBare());
        assert r != null;
        return r;
    }

    @NotNull
    public BranchBuilder createFetchContext(@NotNull CommitHash forceLog) {
        ensureLoaded();
        BranchBuilder context = new BranchBuilder(this, forceLog);
        assert context != null;
        return context;
    }

    @NotNull
    public BranchBuilder createFetchContextForRef(@NotNull GitRef branchOID) {
        ensureLoaded();
        // Peels the ref to its target object and fails with a GitException when the ref does not
        // resolve.
        BranchBuilder ctx = createFetchContext(requireRefCommit(branchOID));
        assert ctx != null;
        return ctx;
    }

    @NotNull
    public Collection<GitRef> listMappedRefs() {
        ensureLoaded();
        // A HashSet, so the order of listRefs is not kept.
        Collection<GitRef> refs = new HashSet<GitRef>();
        for (GitRef ref : listRefs()) {
            if (isRefMapped(ref)) {
                refs.add(ref);
            }
        }
        assert refs != null;
        return refs;
    }

    /**
     * True while the repository has no refs at all, so there is no earlier head to keep.
     */
    @SneakyThrows
    public boolean isEmptyRepository() {
        ensureLoaded();
        try {
            // Empty means the ref database reports no refs at all.
            return !getRepository().getRefDatabase().hasRefs();
        }
        catch (IOException e) {
            throw GitException.wrap(e);
        }
    }

    /**
     * Tells the repository's JGit listeners that refs were moved.
     */
    public void onRefsUpdated() {
        // Lets listeners registered on this JGit repository react to refs moved outside JGit's own
        // update path.
        getRepository().fireEvent(new RefsChangedEvent());
    }

    public boolean isRefMapped(@NotNull GitRef ref) {
        ensureLoaded();
        // A ref counts as mapped when the branch mapper holds a parent for it.
        return getBranchMapper().getParent(ref) != null;
    }

    public void removeMapping(@NotNull GitRef ref) {
        ensureLoaded();
        getBranchMapper().finish(ref);
    }

    public void registerRef(@NotNull GitRef branch) throws GitException {
        ensureLoaded();
        getBranchMapper().open(branch);
    }

    @Nullable
    public GitRef findMappedRef(@NotNull GitRef key) {
        ensureLoaded();
        return getBranchMapper().getParent(key);
    }

    /**
     * @return the value stored for the given ref, or null if there is none
     */
    @Nullable
    public VcsType findRefProperty(@NotNull GitRef key) {
        ensureLoaded();
        return getBranchMapper().getChild(key);
    }

    /**
     * Links a branch to a value and another ref.
     * @param parent      branch in Git
     * @param child value in Git
     * @param rb
     */
    public void linkRefs(@NotNull GitRef parent, @NotNull VcsType child, @NotNull GitRef rb) throws GitException {
        ensureLoaded();
        getBranchMapper().addEntry(parent, child, rb);
    }

    public void setRefProperty(@NotNull GitRef key, @NotNull VcsType p, @NotNull BranchBinding branch) throws GitException {
        ensureLoaded();
        getBranchMapper().addPath(key, p, branch);
    }

    public void close() {
        // A second call does nothing, because the first one set repository to null.
        if (repository == null)
            return;
        releaseState();
        // The session cache is disposed here and nowhere else, so no remote session should be used
        // after close.
        cache.dispose();
        repository = null;
    }

    public void releaseRepository() {
        // Unlike close, this keeps the repository reference and the cache, so reopenRepository can
        // follow it.
        releaseState();
    }

    @NotNull
    @SneakyThrows
    public CommitHash getTreeId(@NotNull CommitHash blob) {
        RevWalk rw = new RevWalk(repository);
        RevCommit commit;
        try {
            // The id is parsed as a commit, and the id of that commit's tree is returned.
            commit = GitUtils.parseCommit(rw, blob.getObjectId());
        } catch (IOException e) {
            throw GitException.wrap(e);
        } finally {
            rw.dispose();
        }
        CommitHash result = CommitHash.fromNullableId(commit.getTree().toObjectId());
        // A null tree id is reported as a GitException that names the given id.
        if (result == null)
            throw new GitException("An error occurred while parsing commit " + blob);
        assert result != null;
        return result;
    }

    public boolean isLayoutValid() {
        return getLayout().isSvnOnly();
    }

    @NotNull
    @SneakyThrows
    public RevCommit getCommit(@NotNull CommitHash blob) {
        ensureLoaded();
        RevWalk rw = new RevWalk(repository);
        RevCommit commit;
        try {
            commit = GitUtils.parseCommit(rw, blob.getObjectId());
        } catch (IOException e) {
            throw GitException.wrap(e);
        } finally {
            rw.dispose();
        }
        assert commit != null;
        return commit;
    }

    @NotNull
    @SneakyThrows
    public CommitHash writeCommit(@NotNull CommitBuilder builder) {
        ObjectInserter ins;
        try {
            // Commits and tags use repository.newObjectInserter(); each call still opens and
            // closes its own inserter.
            ins = repository.newObjectInserter();
        } catch (Exception e) {
            throw new GitException(e.getMessage(), e);
        }
        try {
            ObjectId id = ins.insert(builder);
            CommitHash ref = CommitHash.fromId(id);
            assert ref != null;
            return ref;
        }
        catch (IOException e) {
            throw GitException.wrap(e);
        }
        finally {
            JGitCloser.closeInserter(ins);
        }
    }

    @NotNull
    @SneakyThrows
    public CommitHash writeTag(@NotNull TagBuilder builder) {
        ObjectInserter ins;
        try {
            ins = repository.newObjectInserter();
        } catch (Exception e) {
            throw new GitException(e.getMessage(), e);
        }
        try {
            // The tag object is written and its id is returned; no ref is created or moved to
            // point at it.
            ObjectId id = ins.insert(builder);
            CommitHash ref = CommitHash.fromId(id);
            assert ref != null;
            return ref;
        }
        catch (IOException e) {
            throw GitException.wrap(e);
        }
        finally {
            JGitCloser.closeInserter(ins);
        }
    }

    @SneakyThrows
    public void appendEntry(@NotNull GitRef refname, @NotNull CommitSummary commit) {
        File log = layout.getLogFile(refname);
        try {
            // The log file is created only when it is absent; existing entries are kept because
            // the writer below appends.
            if (log != null && !log.exists())
                //noinspection ResultOfMethodCallIgnored
                log.createNewFile();
        }
        catch (IOException e) {
            throw GitException.wrap(e);
        }
        FileWriter out = null;
        try {
            // Each entry is the summary's toString plus the platform line separator, so on Windows
            // entries end in CR LF; FileWriter uses the platform's default charset.
            out = new FileWriter(log, true /*append*/);
            out.write(commit.toString());
            out.write(getLineSeparator());
        }
        catch (IOException e) {
            throw GitException.wrap(e);
        }
        finally {
            // Closed quietly in finally, so a close failure does not hide a write error.
            FileUtils3.closeQuietly(out);
        }
    }

    public void pruneEmptyDirs() {
        File dir = getLayout().getSvnBase();
        Stack<File> dirs = new Stack<File>();
        dirs.push(dir);
        while (!dirs.isEmpty()) {
            File cur = dirs.pop();
            // Skips a base or directory that no longer exists.
            if (!cur.exists())
                continue;
            File[] files = FileUtils3.listFilesSorted(cur);
            // A non-empty directory is kept, and only its subdirectories are queued for checking.
            if (files.length > 0) {
                for (File file : files)
                    if (file.isDirectory())
                        dirs.push(file);
                continue;
            }
            File orig = cur;
            // From an empty directory the loop climbs upward and deletes each level while it is
            // empty and not the base. Example: base/a/b is empty and a holds only b, so b is
            // deleted, then a, and the loop stops at base, which is never deleted.
            while (!orig.equals(dir) && (files = FileUtils3.listFilesSorted(orig)).length == 0) {
                cur = orig;
                orig = cur.getParentFile();
                // Stops climbing once the path leaves the base directory, so nothing outside it is
                // deleted.
                if (!SVNPathUtil.isAncestor(dir.getAbsolutePath(), cur.getAbsolutePath())) {
                    break;
                }
                FileUtils3.deleteAll(cur);
            }
        }
    }

    @NotNull
    public MaybeValue buildMergeInfo(@NotNull Collection<CommitHash> mergePoints) throws CommitParseException {
        SvnProperties info = null;
        for (CommitHash mp : mergePoints) {
            // Merge points with no recorded svn revision, or with no matching remote, give null,
            // which is passed to SvnProperties.merge as it is; an empty collection gives
            // MaybeValue.of(null).
            info = SvnProperties.merge(info, buildMergeInfoEntry(mp));
        }
        MaybeValue result = MaybeValue.of(info);
        assert result != null;
        return result;
    }

    public boolean hasPropertyValue(@NotNull VcsType p) {
        return getMetadata().isSnapshot(p);
    }

    @NotNull
    public InitParameters getEolConfig() {
        InitParameters config = getMetadata().getCoreSettings();
        assert config != null;
        return config;
    }

    @Nullable
    public String getGitCommand() {
        if (!gitCommandResolved) {
            gitCommandResolved = true;
            // Uses the git path from the metadata, or "git" when none is set; the result is kept
            // only when GitUtils.isGitUsable accepts it.
            String gitPathName = getMetadata().getGitPath();
            if (gitPathName == null)
                gitPathName = "git";
            gitCommand = GitUtils.isGitUsable(gitPathName) ? gitPathName : null;
        }
        return gitCommand;
    }

    /**
     * Retrieves a SVN repository location by trying each known URL format in turn
     *
     * @param storage            repository configuration
     * @return SVN repository location; fails if no format can load it
     */
    @NotNull
    @SneakyThrows
    LookupResult2 resolveSvnUrl(@NotNull RepoStore storage, @NotNull String nodeUrl, @Nullable String name) {
        // Formats are tried in registration order and the first non-null result wins; if every
        // format returns null, a GitException is thrown.
        Diagnostics.getLogger().debug("The repository supports " + urlFormats.size() + " SVN URL formats");
        for (Resolver format : urlFormats) {
            String className = format.getClass().getName();
            // Cuts the class name after its last dot to get the simple name used in the log
            // messages.
            className = className.substring(className.lastIndexOf('.') + 1);
            Diagnostics.getLogger().debug("Trying " + className + " SVN URL format");
            LookupResult2 storedUrl = format.find(this, storage, nodeUrl, name);
            if (storedUrl != null) {
                Diagnostics.getLogger().debug("SVN URL loaded using " + className + " format");
                assert storedUrl != null;
                return storedUrl;
            }
            Diagnostics.getLogger().debug(className + " format loading failed");
        }
        throw new GitException("SVN URL is not specified");
    }

    @SneakyThrows
    void saveSvnUrl(@NotNull RepoStore storage, @NotNull String nodeUrl, @Nullable String name, @NotNull LookupResult2 remoteLocation) {
        // Uses the first format, in registration order, whose accepts returns true for this
        // location.
        Resolver format = findUrlFormat(remoteLocation);
        if (format == null)
            throw new GitException("Cannot find corresponding format for saving SVN URL provider " + remoteLocation);
        format.resolveInto(this, storage, nodeUrl, name, remoteLocation);
    }

    @Nullable
    private Resolver findUrlFormat(@NotNull LookupResult2 provider) {
        for (Resolver f : urlFormats) {
            if (f.accepts(provider)) {
                return f;
            }
        }
        return null;
    }

    private void registerUrlFormats() {
        // UrlRewriteRuleCodec is added first, so it is consulted before SvnLocationStorage.
        urlFormats.add(new UrlRewriteRuleCodec());
        urlFormats.add(new SvnLocationStorage());
    }

    @Nullable
    private SvnProperties buildMergeInfoEntry(@NotNull CommitHash mp) {
        // Null when the commit has no recorded svn revision or no visible remote matches it; such
        // merge points add nothing.
        CommitMeta uuid = getRemoteTracker().findTree(mp);
        if (uuid == null) {
            return null;
        }
        BranchMapping remote = resolveRemoteLocation(uuid);
        if (remote == null)
            return null;
        SvnRemote session = createRemoteSession(remote.getSource());
        BranchBinding nb = remote.getBranch();
        SvnPropertiesBuilder builder = new SvnPropertiesBuilder(session.getRelativePath());
        // Builds a one-revision range: revision r of the merge point becomes the range r to r on
        // the branch's local path.
        builder.addRange(nb.getLocal(), uuid.getRevision(), uuid.getRevision());
        return builder.build();
    }

    @Nullable
    private BranchBinding resolveNode(@NotNull SvnUrl ref, @NotNull SvnRemoteConfig remoteCfg) {
        SvnUrl parentUri = remoteCfg.getParentUrl();
        // URLs with a different base than the remote's parent URL are rejected before any path
        // comparison.
        if (!PathUtils3.isWithinSameBase(parentUri, ref))
            return null;
        String refPath = parentUri.getPath();
        String path = ref.getPath();
        // Leading slashes are removed from both paths so the ancestor test and the relativizing
        // compare like with like. Example: parent "/repos/proj" and ref "/repos/proj/branches/x"
        // give the relative path "branches/x", which is looked up in the branch spec.
        if (refPath.startsWith("/"))
            refPath = PathUtils3.stripLeadingSlash(refPath);
        if (path.startsWith("/"))
            path = PathUtils3.stripLeadingSlash(path);
        if (!SVNPathUtil.isAncestor(refPath, path))
            return null;
        String localPath = PathUtils3.tryRelativize(refPath, path);
        return remoteCfg.getBranchSpec().findRemoteBinding(localPath);
    }

    @SneakyThrows
    private void throwUnresolvedRef(@NotNull GitRef ref) {
        // @SneakyThrows lets this throw the checked GitException without declaring it; callers
        // still follow the call with their own unreachable throw.
        throw new GitException("Cannot resolve " + ref + " for repository at " + layout.getWorkDir());
    }

    @SneakyThrows
    private void ensureLoaded() {
        // Returns early only when all three cached parts are present; remotes is not part of the
        // test, and it is rebuilt along with them.
        if (gitConfig != null && metadata != null && eolPolicy != null) {
            return;
        }
        // The order matters: eolPolicy needs gitConfig's path name encoding, and remotes load from
        // both gitConfig and the metadata, so the metadata is loaded first.
        gitConfig = new ConfigAdapter(repository.getConfig());
        // Checks whether options allow overriding core.filemode for this repository, with true as
        // the default.
        fileModeEnabled = options.isOverrideAllowed(this, "core", "filemode", true);
        eolPolicy = parseEolPolicy(gitConfig.getPathnameEncoding());
        File config = layout.getSvngitkitConfig();
        metadata = new GitConfigFile(config, this);
        metadata.load();
        remotes = new RefStore();
        remotes.loadConfig(this, gitConfig, metadata);
    }

    @NotNull
    private PathEncoder parseEolPolicy(@Nullable String encoding) {
        // "none" in any letter case selects the default encoder; any other value, including null,
        // gives a PercentPathEncoder for that encoding.
        if ("none".equalsIgnoreCase(encoding)) {
            PathEncoder v = PathEncoder.DEFAULT;
            assert v != null;
            return v;
        }
        else {
            return new PercentPathEncoder(encoding);
        }
    }

    private void releaseState() {
        // Closes only a repository this object opened, and clears the flag so a repeated release
        // cannot close it again.
        if (repositoryOpen) {
            repository.close();
            repositoryOpen = false;
        }
        // Clearing the cached config, metadata and encoder makes the next ensureLoaded read
        // everything from disk again.
        if (gitConfig != null || metadata != null || eolPolicy != null) {
            gitConfig = null;
            metadata = null;
            eolPolicy = null;
        }
        if (gitConfig != null || metadata != null || eolPolicy != null) {
            gitConfig = null;
            metadata = null;
            eolPolicy = null;
        }
    }
}
