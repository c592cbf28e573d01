/*
 * Rebuilds svn submodules whose checkout no longer matches their externals definition. execute
 * runs a status scan with remote checking on, limited to one path if set. The scan calls
 * updateSubmodule through SubmoduleUpdateHandler. OK entries are left alone, URL_MISMATCH and
 * NO_HEAD entries are rebuilt, and any other state throws. A rebuild reads the old submodule's
 * settings, moves its directory aside with a '~' suffix, then runs CreateRepository in a fresh
 * directory at the same path.
 */
package norterex;

import java.io.File;
import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SvnSubmoduleUpdateCommand extends AbstractCommand {

    /**
     * The submodule path to limit this command to
     */
    @Nullable
    private String name = null;

    public SvnSubmoduleUpdateCommand(@NotNull GitSvnRepository repository) {
        super(repository);
    }

    @Override
    protected void prepare() {
    }

    @Override
    protected void execute(ProgressListener2 progress) {
        SvnSubmoduleStatusCommand command = new SvnSubmoduleStatusCommand(repository);
        if (name != null) {
            // The value from setName is used as a path filter, compared exactly with the entry
            // path.
            command.setSubmodulePath(name);
        }
        RepoPaths repo = repository.getLayout();
        // Remote checking is needed for OK, URL_MISMATCH or NO_HEAD to appear at all.
        command.setCheckRemote(true);
        command.setHandler(new SubmoduleUpdateHandler(this, progress, repo));
        command.run(progress);
    }

    public void setName(String name) {
        this.name = name;
    }

    final void updateSubmodule(RepoStatus repoStatus, ExternalEntry external, ProgressListener2 progress, RepoPaths repo, @Nullable SvnUrl svn) {
        try {
            Diagnostics.requireNotNull(repoStatus);
            SubmoduleStatus status = repoStatus.getState();
            if(status == SubmoduleStatus.OK) {
                return;
            }
            // NOT_INITIALIZED, SWITCHED and UNKNOWN throw. The exception leaves the scan, so later
            // entries are not processed.
            if(status != SubmoduleStatus.URL_MISMATCH && status != SubmoduleStatus.NO_HEAD) {
                throw new GitException("Cannot re-initialize svn submodule " + "\"" + external.getName() + "\"" + ": invalid status");
            }

            if(svn == null) {
                throw new GitException("Cannot re-initialize svn submodule " + "\"" + external.getName() + "\"" + ": cannot resolve its url " + external.getUrl());
            }

            File smPath = repo.resolveInWorkDir(repository.getEolPolicy().normalize(external.getPath()));
            // A missing directory only gets a warning, and nothing is created for it.
            if (smPath == null || !smPath.exists()) {
                Diagnostics.getLogger().warn("Submodule for " + external.getPath() + " does not yet exist.");
                return;
            }

            // find the configuration
            GitSvnRepository sub = GitSvnRepository.open(smPath, null, repository.getOptions());
            SvnUrl registeredRemote;
            InitParameters svnConfig;
            boolean hasRemote;
            try {
                Collection<SvnRemoteConfig> configs = sub.getRemotes().getRemotes();
                // Zero or several remote configs abort before anything is moved.
                if (configs.size() != 1) {
                    throw new GitException("Can't determine repository configuration for submodule " + external.getName() + ".");
                }
                SvnRemoteConfig remote = configs.iterator().next();
                SvnUrl currentGitSvnUrl = remote.getParentUrl();
                // A null result aborts while the old directory is still in place.
                registeredRemote = SvnUrl.rebaseUrl(currentGitSvnUrl, svn, remote.getUrl());
                if (registeredRemote == null) {
                    throw new GitException("No match found between current URL and registered URL for submodule " + external.getName()
                            + ". Please get rid of the submodule manually, then re-initialize it.");
                }
                // These settings are read before closing, because the directory is moved away
                // next.
                svnConfig = sub.getEolConfig();
                hasRemote = sub.hasRemote(remote.getName());
            } finally {
                sub.close();
            }
            // move the old repository out of the way
            File oldSubmoduleRepo = new File(smPath.getAbsolutePath() + '~');
            boolean success = FileUtils3.renameWithRetry(smPath, oldSubmoduleRepo, 100);
            if(!success) {
                throw new GitException("Could not rename " + smPath + " to temporary file " + oldSubmoduleRepo);
            }
            FileUtils3.ensureDirectory(smPath);
            sub = GitSvnRepository.open(smPath, null, repository.getOptions());
            try {
                CreateRepository command = new CreateRepository(sub, registeredRemote, external.getDepth(), external.getPegRevision(), svnConfig);
                // Creation is allowed only if the old submodule had the remote. A separate source
                // is passed only when the resolved url differs from the rebased one.
                command.setAllowCreate(hasRemote);
                command.setSource(registeredRemote.equals(svn) ? null : svn);
                command.setSkipIfExists(true);
                command.run(progress);
            } finally {
                sub.close();
            }
        } catch (Throwable t) {
            // Failures propagate unchanged, checked or not, through the scan and out of run.
            throw sneakyThrow(t);
        }
    }

    /**
     * Rethrows the given exception without declaring it, checked or not.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
