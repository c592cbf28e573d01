/*
 * Builds and runs git fetch commands against a named remote. Each entry point resolves the
 * remote's URL from the repository's remote configuration, falling back to the remote's
 * description, and passes it with the arguments to the inherited run. Progress goes through a
 * CallbackAdapter whose ProgressTracker follows both remote and local transfer phases. fetch is
 * the general form: it assembles prune, depth, force and submodule options, may run a second
 * tags-only fetch, and splits the monitor's range between the two runs. The other public fetch
 * methods are narrower variants.
 */
package norterex;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RemoteFetcher extends FileCommand {

    @NotNull
    private final GitRepositoryHandle repository;

    @NotNull
    private final GitConfigReader environment;

    /**
     * Looks the remote up in the configuration read from repoDir and returns its URL as a URI
     * string. When no remote matches, the remote's description is returned instead.
     */
    public static String resolveUrl(final File repoDir, final Describable2 remote,
            @NotNull final GitConfigReader environment) {
        final RemoteRef info = RemoteInfo.fromDirectory(repoDir, environment).findRemote(remote);
        return info != null ? info.getUrl().toUriString(true) : remote.getDescription();
    }

    /**
     * Null or empty input gives an immutable empty list; otherwise each spec becomes its string
     * form, in order.
     */
    public static List<String> toRemoteNames(@Nullable final List<CgRefSpec> remoteSpecs) {
        if (remoteSpecs == null || remoteSpecs.isEmpty()) {
            return Collections.emptyList();
        }

        final List<String> result = new ArrayList<String>();
        for (final CgRefSpec spec : remoteSpecs) {
            result.add(spec.toSpecString());
        }
        return result;
    }

    public RemoteFetcher(@NotNull final RepositoryRoot context, @NotNull final GitRunner runner,
            @NotNull final GitRepositoryHandle repository,
            @NotNull final GitConfigReader environment) {
        super(context, runner);
        this.repository = repository;
        this.environment = environment;
    }

    public void fetchRef(@NotNull final Describable2 remote, @NotNull final BranchName ref,
            @NotNull final CommandListener listener, @NotNull final ProgressMonitor monitor) {
        final BranchName sourceRef;
        final BranchName targetRef;
        // sourceRef is the local ref that is written, targetRef the remote's ref that is read. A
        // branch of the remote ("main" as a hosting service names it, or refs/heads/main) is
        // fetched into its remote-tracking ref. A remote-tracking ref is fetched from the remote's
        // branch of its short name. Any other ref maps onto itself.
        if (ref.isBranch() || !ref.refName().startsWith("refs/")) {
            sourceRef = BranchName.remoteBranch(remote.getDescription(), ref.getTitle());
            targetRef = ref;
        } else if (ref.isRemoteTracking(false)) {
            sourceRef = ref;
            targetRef = BranchName.branch(ref.bareNameInRemote());
        } else {
            sourceRef = ref;
            targetRef = ref;
        }

        final List<CgRefSpec> refSpecs = Collections.singletonList(
                CgRefSpec.of(targetRef.refName(), sourceRef.refName(), false));
        // The single spec is fetched with no prune, tags, force or depth options.
        fetch(remote, refSpecs, false, false, false, 0, listener, monitor);
    }

    public void fetch(@NotNull final Describable2 remote, @Nullable final List<CgRefSpec> refSpecs,
            boolean prune, boolean allTags, boolean force, int depth,
            @NotNull final CommandListener listener, @NotNull final ProgressMonitor monitor) {
        final List<String> options = new ArrayList<String>();
        options.add("--progress");

        final String name = remote.getDescription();
        final String url = resolveUrl(repository.getDirectory(), remote, environment);

        final String tagOption = repository.getConfig().getString("remote", name, "tagopt");
        // A second, tags-only fetch runs when allTags is set, or when pruning and the remote's
        // tagopt is --tags.
        final boolean tagsSeparately = allTags || (prune && "--tags".equals(tagOption));

        if (prune) {
            options.add("--prune");
            // --no-tags is added only together with prune; with allTags alone, the first fetch
            // keeps git's default tag handling.
            if (tagsSeparately) {
                options.add("--no-tags");
            }
        }

        // A zero or negative depth adds no --depth option, so the fetch has no shallow limit.
        if (depth > 0) {
            options.add("--depth");
            options.add(Integer.toString(depth));
        }

        if (force) {
            options.add("--force");
        }

        // --recurse-submodules=no is passed only when the git version is at least 2.8.
        if (StringUtil.isVersionAtLeast(getGitVersion(), "2.8")) {
            options.add("--recurse-submodules=no");
        }

        // The main fetch reports into the sub-range 0 to 9 out of 10, leaving the last step for
        // the tags fetch.
        runFetch("fetch", options, name, refSpecs, url,
                createProgressHandler(listener,
                        RangedProgressMonitor.scaledSubRangeStarted(monitor, 0, 9, 10)));

        if (tagsSeparately) {
            final List<String> tagOptions = new ArrayList<String>();
            tagOptions.add("--tags");
            // The tags fetch adds --force only for git 2.20 or later.
            if (StringUtil.isVersionAtLeast(getGitVersion(), "2.20")) {
                tagOptions.add("--force");
            }

            // Uses the same remote name and ref specs as the main fetch, with only the tag options
            // before them.
            runFetch("fetch", tagOptions, name, refSpecs, url,
                    createProgressHandler(listener,
                            RangedProgressMonitor.scaledSubRangeStarted(monitor, 9, 10, 10)));
        }
    }

    /**
     * Runs git fetch --tags with the remote name; the empty spec list adds no further arguments.
     */
    public void fetchAllTags(@NotNull final Describable2 remote, @NotNull final CommandListener listener,
            @NotNull final ProgressMonitor monitor) {
        final String name = remote.getDescription();
        final String url = resolveUrl(repository.getDirectory(), remote, environment);
        final List<String> options = new ArrayList<String>();
        options.add("--tags");
        options.add(name);
        final ArrayList<CgRefSpec> arrayList = new ArrayList<CgRefSpec>();
        options.addAll(toRemoteNames(arrayList));
        run("fetch", options, createProgressHandler(listener, monitor), true, url, CancelToken.NEVER);
    }

    public void fetchUnshallow(@NotNull final Describable2 remote, @NotNull final CommandListener listener,
            @NotNull final ProgressMonitor monitor) {
        final String name = remote.getDescription();
        final String url = resolveUrl(repository.getDirectory(), remote, environment);

        final List<String> options = new ArrayList<String>();
        options.add("--unshallow");
        options.add(name);

        run("fetch", options, createProgressHandler(listener, monitor), true, url, CancelToken.NEVER);
    }

    public void fetchDepth(@NotNull final Describable2 remote, int depth,
            @NotNull final CommandListener listener, @NotNull final ProgressMonitor monitor) {
        final String name = remote.getDescription();
        final String url = resolveUrl(repository.getDirectory(), remote, environment);

        final List<String> options = new ArrayList<String>();
        // Depth is passed as a single argument, so depth 5 gives --depth=5, unlike the
        // two-argument form in fetch.
        options.add("--depth=" + depth);
        options.add(name);

        run("fetch", options, createProgressHandler(listener, monitor), true, url, CancelToken.NEVER);
    }

    /**
     * Options come first, then the remote name, then the ref specs: [--progress, --prune] with
     * remote origin and no specs gives fetch --progress --prune origin.
     */
    private void runFetch(final String command, final List<String> options, final String name,
            final List<CgRefSpec> refSpecs, final String url, @NotNull final CommandListener listener) {
        final List<String> finalOptions = new ArrayList<String>(options);
        finalOptions.add(name);
        finalOptions.addAll(toRemoteNames(refSpecs));

        run(command, finalOptions, listener, true, url, CancelToken.NEVER, null);
    }

    /**
     * Prefixes of git fetch progress lines for the tracker to follow, where the server-side phases
     * carry the "remote: " prefix.
     */
    private static CallbackAdapter createProgressHandler(final CommandListener listener,
            final ProgressMonitor monitor) {
        return new CallbackAdapter(listener, new ProgressTracker(monitor,
                "remote: Counting objects: ",
                "remote: Compressing objects: ",
                "Receiving objects: ",
                "Resolving deltas: ",
                "Finding sources:"));
    }
}
