/*
 * Runs a resumable three-phase job on a Subversion-backed repository: a checkout of a branch
 * binding at a revision, a fetch into a second repository opened from the main repository's
 * layout, and a join of that repository back into the main one. Before each phase the current
 * phase is saved to the repository metadata, so an interrupted run can be picked up again. execute
 * first calls restoreState, which checks the saved record against this task and fills state,
 * remote, ref and revision. runStateMachine then enters its switch at that phase and falls through
 * the later ones. Flags can skip the fetch and the join. Once FINISHED is reached, the saved
 * record is removed.
 */
package norterex;

import java.io.File;
import java.util.Set;

import org.eclipse.jgit.util.CompareUtils;
import org.jetbrains.annotations.NotNull;

public class DetachedFetchTask extends AbstractCommand{
    private BranchSettingsHolder fetchOptions;
    private final boolean detachedFlag;
    /**
     * True only for the first constructor, which carries no remote, ref or revision; restoreState
     * then requires a saved run to exist and takes those values from it.
     */
    private final boolean startNew;
    private final boolean skipDetachedFetch;
    private final boolean skipJoin;
    private final MergeHandler progress;
    private VcsType remote;
    private BranchBinding ref;
    /**
     * A value of -1 is shown as HEAD in the error that restoreState raises for a conflicting saved
     * run.
     */
    private long revision;
    /**
     * In-memory phase; setState writes the same value to metadata, so callers assign both
     * together.
     */
    private DetachedCheckoutState state;
    private RefTransferListener fetchMode;
    private ByteCountListener strategy;
    /**
     * Zero means unset; a nonzero value is passed to each fetch pass as its max revision and also
     * makes every pass end with a garbage collection of the second repository.
     */
    private long packInterval;
    private GitSvnRepository detachedRepo;
    private boolean background;

    /**
     * Continues a run already saved in metadata; the missing remote, ref and revision are read
     * back by restoreState.
     */
    public DetachedFetchTask(final GitSvnRepository repository, final boolean background, final boolean skipDetachedFetch,
                             final boolean skipJoin, final MergeHandler progress){
        super(repository);
        detachedFlag = false;
        startNew = true;
        this.background = background;
        this.skipDetachedFetch = skipDetachedFetch;
        this.skipJoin = skipJoin;
        this.progress = progress;
        fetchOptions = BranchSettingsHolder.createDefault();
    }

    /**
     * Describes a new run; if a run is already saved, restoreState resumes it only when remote,
     * ref and revision all match, and otherwise throws.
     */
    public DetachedFetchTask(final GitSvnRepository repository, final VcsType remote, final BranchBinding ref, final long revision, final boolean background,
                             final boolean skipDetachedFetch, final boolean skipJoin, final MergeHandler progress){
        super(repository);
        detachedFlag = false;
        startNew = false;
        this.remote = remote;
        this.ref = ref;
        this.revision = revision;
        this.background = background;
        this.skipDetachedFetch = skipDetachedFetch;
        this.skipJoin = skipJoin;
        this.progress = progress;
        fetchOptions = BranchSettingsHolder.createDefault();
    }

    /**
     * Looks for remote's string form among the metadata keys of the "backup-remote" section; a
     * null key set counts as not found.
     */
    static boolean hasBackupRemote(@NotNull final GitSvnRepository repository, @NotNull final VcsType remote){
        if (repository == null){
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }else if (remote == null){
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        }else{
            Set names = repository.getMetadata().getKeys("backup-remote");
            return names != null && names.contains(remote.toString());
        }
    }

    protected void execute(final ProgressListener2 monitor){
        if (detachedFlag){
            completeNow();
        }else{
            restoreState();
            runStateMachine(monitor);
        }
    }

    protected void prepare(){
    }

    public void setFetchMode(final RefTransferListener fetchMode){
        this.fetchMode = fetchMode;
    }

    public void setStrategy(final ByteCountListener value){
        strategy = value;
    }

    @NotNull
    public BranchSettingsHolder getFetchOptions(){
        BranchSettingsHolder fetchOptions1 = fetchOptions;
        if (fetchOptions1 == null){
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }else{
            return fetchOptions1;
        }
    }

    public void setFetchOptions(BranchSettingsHolder fetchOptions){
        this.fetchOptions = fetchOptions;
    }

    public void setPackInterval(final long packInterval){
        this.packInterval = packInterval;
    }

    /**
     * Example: saved phase DETACHED_FETCH with neither flag set runs the fetch, saves
     * DETACHED_JOIN, falls into the join, saves FINISHED, and then the saved record is cleared.
     */
    private void runStateMachine(final ProgressListener2 monitor){
        // May set state to FINISHED before the switch; FINISHED has no case, so only the
        // completion check below runs.
        checkFinished();
        switch (state){
            case NOT_STARTED:
            case DETACHED_CHECKOUT:
                Diagnostics.requireNotNull(ref);
                startDetachedCheckout(ref, revision, monitor);
                // With background set, the saved phase stays DETACHED_CHECKOUT after the checkout,
                // but control still falls into the fetch, which saves DETACHED_FETCH itself.
                if (!background){
                    state = DetachedCheckoutState.DETACHED_FETCH;
                    setState(state);
                }
                // falls through
            case DETACHED_FETCH:
                // When skipped, state does not advance, so FINISHED is not reached here and the
                // saved record stays for a later run.
                if (!skipDetachedFetch){
                    runDetachedFetch(monitor);
                    state = DetachedCheckoutState.DETACHED_JOIN;
                    setState(state);
                }
                // falls through
            case DETACHED_JOIN:
                // Skipping the join leaves the phase at DETACHED_JOIN, or earlier, so the record
                // is kept and a later run can finish the job.
                if (!skipJoin){
                    joinDetached(monitor);
                    state = DetachedCheckoutState.FINISHED;
                    setState(state);
                }
                break;
        }
        if (state == DetachedCheckoutState.FINISHED){
            completeDetached();
        }
    }

    /**
     * Reads remote, so it relies on restoreState having filled it; a latest revision of zero or
     * less on the main remote counts as nothing to fetch and ends the run at once.
     */
    private void checkFinished(){
        SvnRemoteConfig conf = repository.getRemotes().getRemote(remote);
        SvnRemote svn = repository.createRemoteSession(conf);
        long revno = svn.getLatestRevision();
        if (revno <= 0L){
            state = DetachedCheckoutState.FINISHED;
            completeDetached();
        }
    }

    private void restoreState(){
        try{
            GitConfigFile gu = repository.getMetadata();
            VcsType detachedRemote = gu.getDetachedRemote();
            boolean started = detachedRemote != null;
            // The continuing constructor cannot run without a saved run.
            if (startNew && !started){
                throw new GitException("Cannot continue detached fetch: it is not started");
            }else{
                if (!startNew && started){
                    BranchBinding storedRef = gu.getDetachedBranch(detachedRemote);
                    long storedRev = gu.getDetachedRevision();
                    // A conflicting saved run is reported with its local branch and either "HEAD"
                    // for -1 or "r" plus the revision, for example "(trunk, r42)".
                    if (!CompareUtils.areEqual(storedRef, ref) || !CompareUtils.areEqual(detachedRemote, remote) || storedRev != revision){
                        throw new GitException("Cannot start detached fetch: you should continue or abort the previous one" + (
                                storedRef != null ? " (" + storedRef.getLocal() + ", " + (storedRev == -1L ? "HEAD" : "r"
                                                                                                                              + storedRev) + ")" : ""));
                    }
                }

                // A fresh run starts at NOT_STARTED and needs a remote from the constructor.
                if (!started){
                    state = DetachedCheckoutState.NOT_STARTED;
                    Diagnostics.requireNotNull(remote);
                }else{
                    // In continue mode remote is null, so the saved one is used.
                    if (remote == null){
                        remote = detachedRemote;
                    }
                    ref = gu.getDetachedBranch(detachedRemote);
                    revision = gu.getDetachedRevision();
                    state = gu.getDetachedState();
                    // A run stopped during checkout may lack its backup remote; one is built from
                    // the metadata's "backup-remote" section and saved so that the later fetch can
                    // find it.
                    if (state == DetachedCheckoutState.DETACHED_CHECKOUT && !hasBackupRemote(repository, detachedRemote)){
                        SvnRemoteConfig backup = new SvnRemoteConfig(repository, detachedRemote, gu, "backup-remote");
                        RefStore refStore = repository.getRemotes();
                        refStore.addRemote(backup);
                        refStore.saveConfig(repository, repository.getGitConfig(), gu);
                    }
                    if (ref == null || state == null){
                        throw new GitException("Bad detached fetch state format: abort or repair it manually");
                    }else{
                        // Loads the fetch settings saved by startDetachedCheckout into
                        // fetchOptions, so a resumed run fetches with the same settings.
                        gu.readDetachedInto(fetchOptions.getSettings());
                    }
                }
            }
        }catch (Throwable thrown){
            // Rethrows the original throwable unchanged, checked or not, without wrapping it.
            throw rethrow(thrown);
        }
    }

    protected void setup(){
        setFetchMode(RefTransferListener.NO_OP);
    }

    /**
     * Saves the phase, the remote, ref and revision, and the fetch settings before running the
     * checkout, so a failure inside the checkout leaves a record that restoreState can resume.
     */
    private void startDetachedCheckout(final BranchBinding fetchRef, final long rev, final ProgressListener2 monitor){
        state = DetachedCheckoutState.DETACHED_CHECKOUT;
        setState(state);
        GitConfigFile gu = repository.getMetadata();
        gu.setDetached(remote, ref, rev);
        gu.writeDetachedFrom(fetchOptions.getSettings());
        gu.save();
        CheckoutTask3 checkoutCommand = new CheckoutTask3(repository, VcsType.SVN, fetchRef, rev, background, progress);
        checkoutCommand.setCheckoutMode(fetchMode);
        checkoutCommand.setOptions(fetchOptions);
        checkoutCommand.run(monitor);
    }

    private void runDetachedFetch(final ProgressListener2 monitor){
        state = DetachedCheckoutState.DETACHED_FETCH;
        setState(state);
        VcsType detachedRemote = remote;
        // The second repository gets its remote once: it is created with the URL and branch spec
        // of the main repository's backup remote, and the remote config is then registered in it.
        if (getDetachedRepository().getRemotes().findRemote(detachedRemote) == null){
            SvnRemoteConfig config = new SvnRemoteConfig(repository, remote, repository.getMetadata(), "backup-remote");
            config = config.withRemoteProvider(getDetachedRepository());
            BaseTree branchSpec = config.getBranchSpec();
            SvnRemoteConfig detachedConfig = new SvnRemoteConfig(detachedRemote, config.getUrl(), branchSpec, config.getOverrideUrl(), config.getRewriteUuid(), true);
            detachedConfig = detachedConfig.withRemoteProvider(getDetachedRepository());
            CreateRepository create = new CreateRepository(getDetachedRepository(), config.getUrl(), branchSpec, detachedRemote, repository.getMetadata().getCoreSettings());
            create.setUseSvnAttributes(repository.getEolConfig().isDefault());
            create.run(monitor);
            // Caches are flushed after creation and again after the config is saved, so later
            // lookups in this repository see the new remote.
            getDetachedRepository().flushCaches();
            RefStore refStore = getDetachedRepository().getRemotes();
            refStore.addRemote(detachedConfig);
            refStore.saveConfig(getDetachedRepository(), getDetachedRepository().getGitConfig(), getDetachedRepository().getMetadata());
            getDetachedRepository().flushCaches();
        }
        fetchUntilCurrent(monitor);
    }

    /**
     * Repeats fetch passes into the second repository until its last revision reaches the main
     * repository's, rereading the target on each pass. Example: main at 120 and second at 100
     * gives one pass; if main moves to 130 meanwhile, a second pass is logged and run.
     */
    private void fetchUntilCurrent(final ProgressListener2 monitor){
        SvnRemoteConfig conf = repository.getRemotes().getRemote(remote);
        SvnRemote mainRemote = repository.createRemoteSession(conf);
        SvnRemoteConfig detachedConf = getDetachedRepository().getRemotes().getRemote(remote);
        SvnRemote svn = getDetachedRepository().createRemoteSession(detachedConf);
        int clonePasses = 0;
        while (true){
            long targetRev = mainRemote.getLastRevision();
            long startRev = svn.getLastRevision();
            if (startRev >= targetRev) break;

            if (clonePasses > 0){
                Diagnostics.getLogger().info("The detached repository has been cloned to revision " + startRev + " but the latest fetched revision of the main repository is now " + targetRev + ", run background fetch once again to reach that revision (" + clonePasses + " fetches are already performed)");
            }

            state = DetachedCheckoutState.DETACHED_FETCH;
            setState(state);
            GluedRevisionFetcher cmd = new GluedRevisionFetcher(getDetachedRepository(), detachedConf.getName(), progress);
            cmd.setState(fetchOptions.copy());
            FetchSettings baseFetchSettings = fetchOptions.getSettings();
            // -1 means no explicit target; otherwise the target is raised to at least the main
            // revision and stored back. Example: 110 with main at 120 gives 120.
            if (baseFetchSettings.getTargetRevision() != -1L){
                long newRev = Math.max(baseFetchSettings.getTargetRevision(), targetRev);
                cmd.setRevision(newRev);
                baseFetchSettings.setTargetRevision(newRev);
            }
            cmd.setLocalBranch((GitRef)null);
            cmd.setRemoteBranch((BranchBinding)null);
            cmd.setFileFilter(fetchMode);
            cmd.setProgressReporter(strategy);
            if (packInterval != 0L){
                cmd.setMaxRevision(packInterval);
            }

            // Once the second repository holds any revision, the base revision is set to -1 for
            // the fetcher.
            if (startRev > 0L){
                cmd.setBaseRevision(-1L);
            }

            cmd.setRetryPolicy(RetryCounter.create(3));
            cmd.run(monitor);
            if (packInterval != 0L){
                // Reads the detachedRepo field directly; it is non-null here because
                // getDetachedRepository was already called above.
                Diagnostics.getLogger().info("Packing " + detachedRepo.getLayout().getGitDir().getPath() + " for better performance.");
                progress.runGc(getDetachedRepository(), true, false);
            }
            ++clonePasses;
        }

    }

    /**
     * Catches up once more so that the join starts from the main repository's latest fetched
     * revision, then saves the join phase and compacts the second repository before joining.
     */
    private void joinDetached(final ProgressListener2 monitor){
        fetchUntilCurrent(monitor);
        monitor.onProgress(1L, 10L);
        state = DetachedCheckoutState.DETACHED_JOIN;
        setState(state);
        progress.runGc(getDetachedRepository(), true, true);
        (new DetachedJoinTask(repository, remote, progress)).run(monitor);
    }

    /**
     * Writes and saves the phase at once; this per-phase save is what lets an interrupted run
     * resume where it stopped.
     */
    private void setState(final DetachedCheckoutState value){
        GitConfigFile gu = repository.getMetadata();
        gu.setDetachedState(value);
        gu.save();
    }

    private void completeNow(){
        completeDetached();
    }

    /**
     * Drops the saved record; after this, a task built with the continuing constructor fails with
     * "not started".
     */
    private void completeDetached(){
        GitConfigFile gu = repository.getMetadata();
        gu.unsetDetached();
        gu.save();
    }

    /**
     * Opens the second repository lazily from the layout directory and caches it for the task's
     * lifetime.
     */
    private GitSvnRepository getDetachedRepository(){
        if (detachedRepo == null){
            File dir = repository.getLayout().getDetachedRepositoryDir();
            detachedRepo = repository.reopen(dir);
        }
        return detachedRepo;
    }

    /**
     * T is inferred as RuntimeException at the call site and the cast is unchecked, so any
     * throwable passes out unchanged; the return type lets callers write throw rethrow(...).
     */
    private static <T extends Throwable> RuntimeException rethrow(final Throwable cause) throws T{
        throw (T)cause;
    }
}
