/*
 * Command that initializes a Git repository bound to an SVN remote and records its settings in the
 * repository config. setup is called from the base constructor and installs defaults; the
 * constructor then stores the source, tree, VCS type and init parameters, and callers may change
 * flags through the setters before run. execute may skip when a remote for the target already
 * exists and may first check that the SVN side is reachable. It then initializes the repository,
 * writes the core settings, the snapshot flag and any non-zero thresholds, and saves.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CreateRepository extends AbstractCommand {

    private final BaseTree url;
    private final VcsType target;
    private LookupResult2 source;
    private InitParameters initParameters;
    private boolean useSvnAttributes;
    private String svnUrl;
    private boolean flushEnabled;
    private boolean skipIfExists;
    private String repositoryName;
    private boolean useSvnOptions;
    private boolean bare;
    private boolean allowCreate;
    private int threshold;
    private int secondaryThreshold;

    public CreateRepository(GitSvnRepository repository, SvnUrl remoteUrl, BaseTree tree, VcsType vcs,
                            @NotNull InitParameters initParameters) {
        // A bare SvnUrl becomes a UrlRewriteRule with no second URL, which setSource can fill in
        // later.
        this(repository, new UrlRewriteRule(remoteUrl, null), tree, vcs, initParameters);
    }

    public CreateRepository(GitSvnRepository repository, LookupResult2 source, BaseTree tree, VcsType vcs,
                            InitParameters initParameters) {
        super(repository);
        this.source = source;
        this.url = tree;
        this.target = vcs;
        this.initParameters = initParameters;
        // useSvnAttributes starts true only when every processing switch in the init parameters is
        // false.
        this.applyInitParameters(initParameters);
    }

    @Override
    protected void prepare() {
        Diagnostics.requireNotNull(this.source);
        Diagnostics.requireNotNull(this.source.getStart());
        Diagnostics.requireNotNull(this.url);
        Diagnostics.requireNotNull(this.target);
    }

    @Override
    public void execute(ProgressListener2 listener) {
        try {
            // With skipIfExists set, an existing remote for the target ends the command without
            // touching the repository or its config.
            if (this.skipIfExists && this.repository.getRemotes().findRemote(this.target) != null) {
                return;
            }

            SvnRemoteConfig config = new SvnRemoteConfig(this.target,
                    this.source,
                    this.url,
                    this.svnUrl,
                    this.useSvnOptions
            );
            // The reachability check runs only when flushEnabled is set, which setup makes false.
            // An unreachable remote aborts before any repository is initialized.
            if (this.flushEnabled &&
                    !repository.createRemoteSession(config).canConnect()) {
                throw new GitException(
                        "Not creating repository at " + repository.getLayout().getWorkDir().getAbsolutePath() +
                                ": SVN repository is unreachable"
                );
            }

            this.repository.initRepository(config,
                    this.bare,
                    this.useSvnAttributes,
                    this.repositoryName,
                    this.initParameters);

            GitConfigFile cfg = this.repository.getMetadata();
            cfg.setCoreSettings(this.initParameters);
            cfg.setSnapshot(this.target, this.allowCreate);

            // A threshold of zero skips writing that format. setup seeds both threshold fields
            // with the repository defaults, so zero appears only when set explicitly.
            if (this.threshold != 0) {
                cfg.setNorterexFormat(this.threshold);
            }
            if (this.secondaryThreshold != 0) {
                cfg.setSubgitFormat(this.secondaryThreshold);
            }

            cfg.save();
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Called from the base constructor, before source and the other constructor arguments are
     * stored. useSvnAttributes and allowCreate are not set here and keep Java's default false
     * until set elsewhere.
     */
    @Override
    protected void setup() {
        setFlushEnabled(false);
        setSkipIfExists(false);
        setSvnUrl((String) null);
        setRepositoryName((String) null);
        setUseSvnOptions(false);
        setBare(false);
        setThreshold(GitSvnRepository.DEFAULT_THRESHOLD);
        setSecondaryThreshold(GitSvnRepository.DEFAULT_SECONDARY_THRESHOLD);
    }

    public void setFlushEnabled(boolean flushEnabled) {
        this.flushEnabled = flushEnabled;
    }

    public void setSkipIfExists(boolean skipIfExists) {
        this.skipIfExists = skipIfExists;
    }

    /**
     * Valid only while source is a UrlRewriteRule. Keeps its start URL and replaces the second URL
     * with remoteUrl, which may be null.
     */
    public void setSource(@Nullable SvnUrl remoteUrl) {
        Diagnostics.assertTrue(this.source instanceof UrlRewriteRule);

        this.source = new UrlRewriteRule(this.source.getStart(), remoteUrl);
    }

    public void setSvnUrl(@Nullable String url) {
        this.svnUrl = url;
    }

    public void setUseSvnAttributes(boolean useSvnAttributes) {
        this.useSvnAttributes = useSvnAttributes;
    }

    public void setRepositoryName(@Nullable String name) {
        this.repositoryName = name;
    }

    public void setUseSvnOptions(boolean useSvnOptions) {
        this.useSvnOptions = useSvnOptions;
    }

    public void setBare(boolean bare) {
        this.bare = bare;
    }

    public void setAllowCreate(boolean allowCreate) {
        this.allowCreate = allowCreate;
    }

    public void setThreshold(int threshold) {
        this.threshold = threshold;
    }

    public void setSecondaryThreshold(int threshold) {
        this.secondaryThreshold = threshold;
    }


    private void applyInitParameters(InitParameters initParameters) {
        this.initParameters = initParameters;
        this.setUseSvnAttributes(this.initParameters.isDefault());
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
