/*
 * Initializes svn submodules that have not been set up yet. execute runs a status scan with remote
 * checking on, limited to one name or path if one is set. The scan calls initializeSubmodule
 * through SubmoduleInitHandler for each matching entry. That method skips every state except
 * NOT_INITIALIZED, maps the resolved url through the registry, creates the submodule directory if
 * needed and runs CreateRepository there, with force deciding whether creation is allowed.
 */
package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SvnSubmoduleInitCommand extends AbstractCommand {

    private final InitParameters svnConfig;
    private final Transformer registry;
    private String path;
    private String name;
    private boolean force;

    public SvnSubmoduleInitCommand(@NotNull GitSvnRepository repository, @NotNull InitParameters svnConfig, @NotNull Transformer registry) {
        super(repository);
        this.registry = registry;
        this.name = null;
        this.path = null;
        this.svnConfig = svnConfig;
    }

    @Override
    protected void prepare() {
        // The constructor leaves both filters null and setName and setPath each clear the other,
        // so at most one filter is ever set.
        Diagnostics.assertTrue(name == null || path == null);
    }

    @Override
    protected void execute(ProgressListener2 progress) {
        SvnSubmoduleStatusCommand command = new SvnSubmoduleStatusCommand(repository);
        if(name != null) {
            command.setSubmoduleName(name);
        }
        if(path != null) {
            command.setSubmodulePath(path);
        }
        RepoPaths repo = repository.getLayout();
        // Remote checking makes the scan compute real states. Without it every entry would be
        // UNKNOWN and would only be warned about below.
        command.setCheckRemote(true);
        command.setHandler(new SubmoduleInitHandler(this, progress, repo));
        command.run(progress);
    }

    public void setName(String name) {
        this.name = name;
        this.path = null;
    }

    public void setPath(String path) {
        this.path = path;
        this.name = null;
    }

    public void setForce(boolean force) {
        this.force = force;
    }

    final void initializeSubmodule(RepoStatus status, ExternalEntry external, ProgressListener2 progress, RepoPaths repo, @Nullable SvnUrl url) {
        try {
            Diagnostics.requireNotNull(status);

            // UNKNOWN means url resolution or the status check failed, so it is reported. Every
            // other state except NOT_INITIALIZED is passed over silently.
            if(status.getState() == SubmoduleStatus.UNKNOWN) {
                Diagnostics.getLogger().warn("Cannot initialize svn submodule " + "\"" + external.getName() + "\"" + " with unknown status");
                return;
            }
            if(status.getState() != SubmoduleStatus.NOT_INITIALIZED) {
                return;
            }
            if(url == null) {
                Diagnostics.getLogger().warn("Cannot initialize svn submodule " + "\"" + external.getName() + "\"" + ": cannot resolve its url " + external.getUrl());
                return;
            }

            // A null result from resolveInWorkDir means the path is not used, and nothing is
            // created for it.
            File smPath = repo.resolveInWorkDir(repository.getEolPolicy().normalize(external.getPath()));
            if(smPath == null) {
                Diagnostics.getLogger().warn("Attepting to access to path " + external.getPath() + ", not initializing such a submodule");
                return;
            }
            if(!smPath.exists()) {
                // The directory is created before the repository is opened, because
                // GitSvnRepository.open expects the path to exist.
                FileUtils3.ensureDirectory(smPath);
            }

            RepoLocation remote = new RepoLocation(url, external.getDepth(), url);
            // The registry may replace the location for this path, and the rest of the method
            // works from its result rather than from the resolved url.
            RepoLocation registered = registry.transform(external.getPath(), remote);

            SvnUrl baseUrl = registered.getLocation();

            // check against the registered url
            SvnUrl registeredRemote = registered.getStorage().getTarget();
            // A null rebase aborts with GitException. When the rebased url equals the registered
            // target, it is cleared so that CreateRepository gets no separate source.
            SvnUrl newRemote = SvnUrl.rebaseUrl(baseUrl, registeredRemote, url);

            if(newRemote == null) {
                throw new GitException("Cannot initialize svn submodule to url " + registered.getStorage().getTarget() + ": it contradicts the registered url " + newRemote);
            }
            if(registered.getStorage().getTarget().equals(newRemote)) {
                newRemote = null;
            }
            GitSvnRepository sub = GitSvnRepository.open(smPath, null, repository.getOptions());
            try {
                CreateRepository command = new CreateRepository(sub, registered.getStorage().getTarget(), registered.getRepository(), external.getPegRevision(), svnConfig);
                command.setSource(newRemote);
                command.setSkipIfExists(true);
                // Creation is allowed only when setForce(true) was called.
                command.setAllowCreate(force);
                command.run(progress);
            } finally {
                // The submodule repository is closed even when creation throws.
                sub.close();
            }
        } catch (Throwable t) {
            // Every failure, checked or not, leaves the method unchanged through sneakyThrow and
            // stops the rest of the scan.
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
