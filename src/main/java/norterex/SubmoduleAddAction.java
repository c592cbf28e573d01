/*
 * Registers an existing nested repository as a submodule of the repository the task runs on.
 * addSubmodule resolves the path to a directory and returns false for non-canonical paths or for
 * directories that are not repository roots. Otherwise it opens a client environment on the nested
 * directory: with SVN remotes the path is added as an SVN submodule, and without them as a Git
 * submodule. For Git submodules, candidate URLs come from the origin remotes of the submodule and
 * the parent; with a dialog parent they are offered through CandidatePicker, and without one the
 * submodule's origin URL is used.
 */
package norterex;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class SubmoduleAddAction extends PathTask {
    private static final Logger2 LOG = LoggerFactory.getLogger("norterex.submodule");

    private final DialogParent dialogParent;

    // Offers the URL relative to the parent's origin first, when one can be computed.
    public static List candidateUrls(String remoteDir, String originUrl) {
        // With no parent origin, or when relativePath returns null, the only candidate is the
        // submodule URL as given.
        if (originUrl == null) {
            return Collections.singletonList(remoteDir);
        }
        RemoteLocation url = RemoteLocation.parse(originUrl);
        RemoteLocation submoduleUrl = RemoteLocation.parse(remoteDir);
        String relativeUrl = RemoteLocation.relativePath(url, submoduleUrl);
        if (relativeUrl == null) {
            return Collections.singletonList(remoteDir);
        }
        // For example, if relativePath returns "../lib" for the two URLs, the result is ["../lib",
        // remoteDir].
        return Arrays.asList(new String[]{relativeUrl, remoteDir});
    }

    public static boolean addSubmodule(UnixPath path, ClientEnvironment environment, OutputLineSink sink, CollectionChangeListener changeListener, DialogParent monitor) throws NorteRexException {
        File submoduleDir = environment.getRepository().resolve(path);

        try {
            // A resolved file that differs from its canonical form, for example through a symbolic
            // link or a ".." segment, is rejected with false; execute ignores that result, so
            // nothing happens.
            if (!submoduleDir.getCanonicalFile().equals(submoduleDir)) {
                return false;
            }
        } catch (IOException e) {
            return false;
        }

        if (!GitRepositoryHandle.isRepositoryRoot(submoduleDir, environment.getGitRepo().getFs())) {
            return false;
        } else {
            // The nested environment is closed by try-with-resources once either kind of add has
            // finished or thrown.
            try (ClientEnvironment wrappedSubmoduleEnvironment = environment.getEnvironmentFactory().createClientEnvironment(new DirectoryRepository(submoduleDir))) {
                if (wrappedSubmoduleEnvironment.getSvnRepository().hasRemotes()) {
                    addSvnSubmodule(path, environment, sink, changeListener, environment.getSvnCommand());
                } else {
                    addGitSubmodule(path, environment, wrappedSubmoduleEnvironment, sink, changeListener, monitor);
                }
            }

            // After either kind of add, the root is refreshed to its immediate children, and true
            // is returned.
            changeListener.notifyItemChanged(UnixPath.ROOT, DepthLevel.IMMEDIATES, true);
            return true;
        }
    }

    public SubmoduleAddAction(Changeset repository, DialogParent monitor) {
        super(repository);
        this.dialogParent = monitor;
    }

    @Override
    protected void execute(UnixPath path, ClientEnvironment environment, OutputLineSink sink, CollectionChangeListener changeListener, ProgressMonitor monitor, CancelToken cancelToken) throws NorteRexException {
        addSubmodule(path, environment, sink, changeListener, this.dialogParent);
    }

    private static void addGitSubmodule(UnixPath path, ClientEnvironment environment, ClientEnvironment submoduleEnvironment, OutputLineSink sink, CollectionChangeListener changeListener, DialogParent monitor) throws NorteRexException {
        // A repository without a resolvable HEAD has no commit to record in the parent, so it is
        // rejected with an explanatory error.
        if (submoduleEnvironment.getGitRepo().resolveHead() == null) {
            throw new NorteRexException("Can't add empty submodule.", "The submodule requires to have at least one commit so it can be registered in the parent repository.");
        } else {
            RemoteInfo parentInfo = RemoteInfo.fromHandle(environment.getGitRepo(), environment.getCredentialsProvider());
            File submoduleDir = environment.getRepository().resolve(path);
            RemoteInfo submoduleInfo = RemoteInfo.fromHandle(submoduleEnvironment.getGitRepo(), submoduleEnvironment.getCredentialsProvider());
            RemoteRef parentOriginRemote = parentInfo.getOriginRemote();
            RemoteRef submoduleOriginRemote = submoduleInfo.getOriginRemote();
            List candidateUrls;
            RemoteLocation remoteDir;
            RemoteLocation submoduleUrl;
            // With a submodule origin, its URL is both remoteDir and a candidate, and a relative
            // variant is added if the parent also has an origin. Without one, the absolute local
            // directory path is the only candidate and remoteDir is built from the file.
            if (submoduleOriginRemote != null) {
                submoduleUrl = submoduleOriginRemote.getUrl();
                if (parentOriginRemote != null) {
                    candidateUrls = candidateUrls(submoduleUrl.toUriString(false), parentOriginRemote.getUrl().toUriString(false));
                } else {
                    candidateUrls = Collections.singletonList(submoduleUrl.toUriString(false));
                }

                remoteDir = submoduleUrl;
            } else {
                candidateUrls = Collections.singletonList(submoduleDir.getAbsolutePath());
                remoteDir = RemoteLocation.fromFile(submoduleDir);
            }

            // With a dialog parent the user picks a URL, and cancelling the picker returns without
            // registering anything. Without a dialog parent, a submodule that has no origin cannot
            // be registered and raises an error.
            if (monitor != null) {
                AddSubmodulePage submodulePicker = (AddSubmodulePage)(new CandidatePicker(candidateUrls, monitor)).getConfirmedDialog();
                if (submodulePicker == null) {
                    return;
                }

                // The picked string is parsed back into a RemoteLocation, while remoteDir keeps
                // the detected location.
                submoduleUrl = RemoteLocation.parse(submodulePicker.getUrl());
            } else {
                if (submoduleOriginRemote == null) {
                    throw new NorteRexException("Can't determine submodule URL for '" + submoduleDir + "'.");
                }

                submoduleUrl = submoduleOriginRemote.getUrl();
            }

            // Both the URL to register and the detected location go to the submodule command;
            // afterwards the submodule subtree is refreshed in full.
            environment.getGitSubmoduleCommand().add(path, submoduleUrl, remoteDir, sink.getOutputMode());
            changeListener.notifyItemChanged(path, DepthLevel.INFINITY, true);
        }
    }

    private static void addSvnSubmodule(UnixPath path, ClientEnvironment environment, OutputLineSink sink, CollectionChangeListener changeListener, SvnOperations svnOperations) throws NorteRexException {
        // Scans the parent's current submodules to tell whether this path is already known.
        SubmoduleStates submoduleStates = SubmoduleStates.scan(SubmoduleScanContext.ofRepository(environment.getGitRepo()), false, environment.getCredentialsProvider());
        // A known path only gets addPath and an empty-depth refresh. A new path gets a property
        // set using path.getName() and a full-depth refresh.
        if (submoduleStates.getPaths().contains(path)) {
            LOG.debug("Reconfiguring SVN submodule " + path);
            svnOperations.addPath(path, sink.getOutputMode());
            changeListener.notifyItemChanged(path, DepthLevel.EMPTY, true);
        } else {
            LOG.debug("Adding SVN submodule " + path);
            svnOperations.setProperty(path.getName(), path, sink.getOutputMode());
            changeListener.notifyItemChanged(path, DepthLevel.INFINITY, true);
        }

        // In both cases the scan's root path is then staged with git add, and the root's files are
        // refreshed.
        environment.getGitAddCommand().add(Collections.singletonList(submoduleStates.getRootPath()), true, true, sink.getOutputMode(), ProgressMonitor.NO_OP);
        changeListener.notifyItemChanged(UnixPath.ROOT, DepthLevel.FILES, true);
    }
}
