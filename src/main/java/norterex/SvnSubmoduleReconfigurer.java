/*
 * Rewrites the svn submodule entries of a repository's externals file. execute gathers each
 * submodule's status with a remote-checking status command, then either appends one new entry
 * built from the name, path and url fields (recursive mode) or rebuilds the entries matched
 * against the branch and tag fields, and writes the result only if one was produced. Each entry
 * being configured has its working repository opened and an UpdateCommand run on it; its handler
 * or, failing that, the sole svn remote fills revision, branch and URL details into a shared
 * CallbackContext before it is built.
 */
package norterex;

import java.io.File;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import lombok.SneakyThrows;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SvnSubmoduleReconfigurer extends AbstractCommand {

    /**
     * At most one of branch and tag is non-null, since each setter clears the other.
     */
    private String branch;

    private String tag;

    private String path;

    private String name;

    private String url;

    /**
     * Selects the append-one-entry path in execute and the joined-URL form in configureRepository.
     */
    private boolean recursive;

    /**
     * Created on first use by getCachedHelper and reused for every entry in this run.
     */
    private RemoteUrlResolver cachedHelper;

    public SvnSubmoduleReconfigurer( GitSvnRepository repository ) {
        super( repository );
    }

    @Override
    protected void execute( ProgressListener2 progressListener ) {
        final ExternalsModel config = reconfigureList( collectEntries( progressListener ) );

        // Null means no entry matched in non-recursive mode, so the file is left unchanged.
        if( config != null ) {
            saveResult( config );
        }
    }

    @Override
    protected void prepare() {
        // Checks the branch/tag exclusivity the setters keep.
        Diagnostics.assertTrue( branch == null || tag == null );
    }

    @Override
    protected void setup() {
        // setBranch(null) also clears tag; path and url are not reset here.
        setBranch( null );
        setRecursive( false );
        setName( null );
    }

    public void setBranch( final String branch ) {
        this.branch = branch;
        // Clearing the tag makes the last call of setBranch and setTag win.
        tag = null;
    }

    public void setTag( final String tag ) {
        this.tag = tag;
        branch = null;
    }

    public void setPath( final String path ) {
        this.path = path;
    }

    public void setRecursive( final boolean recursive ) {
        this.recursive = recursive;
    }

    public void setName( final String name ) {
        this.name = name;
    }

    public void setUrl( final String url ) {
        this.url = url;
    }

    /**
     * Null comes only from the non-recursive path when nothing matched.
     */
    @Nullable
    private ExternalsModel reconfigureList( @NotNull List list ) {
        ExternalsModel reconfigured;

        if( recursive ) {
            reconfigured = reconfigureAll( list );
        }
        else {
            reconfigured = reconfigureMatching( list );
        }

        return reconfigured;
    }

    private void saveResult( @NotNull ExternalsModel result ) {
        // Writes to the externals file of the outer repository's layout, not a submodule's.
        result.writeTo( repository.getLayout().getExternalsFile(), repository );
    }

    @NotNull
    private List collectEntries( @NotNull ProgressListener2 progressListener ) {
        // Each element is a RepoStatus, cast where it is used.
        return createSubmoduleWalk( progressListener ).getStatus().getEffective();
    }

    @NotNull
    private SvnSubmoduleStatusCommand createSubmoduleWalk( @NotNull ProgressListener2 progressListener ) {
        final SvnSubmoduleStatusCommand wrapper = new SvnSubmoduleStatusCommand( repository );

        wrapper.setCheckRemote( true );
        // run fills in the status before collectEntries reads it through getStatus.
        wrapper.run( progressListener );

        return wrapper;
    }

    @NotNull
    private ExternalsModel reconfigureAll( @NotNull List list ) {
        // Fails if name or path already matches an existing entry's name or path. With both null
        // nothing matches.
        ensureUnique( list, name, path );
        // The UNKNOWN status goes only to the update handler; in recursive mode
        // configureRepository sets the URL without checking status.
        final ExternalEntry candidate = buildStatusConfig( SubmoduleStatus.UNKNOWN );
        return newResultWith( list, candidate );
    }

    @NotNull
    private ExternalsModel newResultWith( @NotNull List list, @NotNull ExternalEntry newCfg ) {
        final ExternalsModel result = new ExternalsModel();

        // Existing entries keep list order and their index state unchanged; the new entry goes
        // last.
        for( Object item: list ) {
            final RepoStatus status = (RepoStatus)item;
            final ExternalEntry entry = status.getIndexState();

            result.add( entry );
        }

        result.add( newCfg );
        return result;
    }

    @NotNull
    private ExternalEntry buildStatusConfig( SubmoduleStatus status ) {
        // Starts from an empty context and sets only the non-null fields.
        final CallbackContext state = CallbackContext.empty();

        if( path != null ) {
            state.setPath( path );
        }

        if( url != null ) {
            state.setUrl( new SvnUrlResolver( url ) );
        }

        if( name != null ) {
            state.setName( name );
        }

        // name and path come from the fields, so the repository opened is the one at the new path.
        return updateSubmodule( state, status, name, path );
    }

    @Nullable
    private ExternalsModel reconfigureMatching( @NotNull List list ) {
        final ExternalsModel result = new ExternalsModel();
        boolean found = false;

        for( Object item: list ) {
            RepoStatus status = (RepoStatus)item;

            // An entry matches when its name equals branch or its path equals tag; every match is
            // reconfigured and every other entry is copied as it is.
            if( matchesSubmodule( status, branch, tag ) ) {
                found = true;
                result.add( reconfigureEntry( status ) );
                continue;
            }

            result.add( status.getIndexState() );
        }

        // Returns null rather than an unchanged model so execute skips writing.
        if( !found ) {
            Diagnostics.getLogger().warn( "Couldn't find a submodule to reconfigure" );
            return null;
        }

        return result;
    }

    private ExternalEntry reconfigureEntry( @NotNull RepoStatus status ) {
        final ExternalEntry config = status.getIndexState();
        // Starts from the entry's existing settings and overlays only the non-null name, path and
        // url fields.
        final CallbackContext state = applyOverrides( CallbackContext.from( config ) );

        // handleStatus gets the entry's recorded name and path, so the submodule is opened where
        // it is now, not at an overridden path; the state is built after any update.
        return handleStatus( status.getState(), state, config.getName(), config.getPath() ).build();
    }

    private CallbackContext applyOverrides( @NotNull CallbackContext state ) {
        if( name != null ) {
            state.setName( name );
        }

        if( path != null ) {
            state.setPath( path );
        }

        if( url != null ) {
            state.setUrl( new SvnUrlResolver( url ) );
        }
        return state;
    }

    @SneakyThrows
    private CallbackContext handleStatus( @NotNull SubmoduleStatus status, @NotNull CallbackContext state, String name,
                                          String path ) {
        // OK keeps just the overrides; URL_MISMATCH and SWITCHED reread the submodule;
        // uninitialized or HEAD-less submodules are refused; UNKNOWN and any other value go to
        // Diagnostics.fail.
        switch( status ) {
            case OK:
                break;

            case NOT_INITIALIZED:
                throw new GitException( "Cannot update svn submodule \"" + name + "\": it is not initialized" );

            case NO_HEAD:
                throw new GitException( "Cannot update svn submodule \"" + name + "\": it has no HEAD commit" );

            case URL_MISMATCH:
            case SWITCHED:
                Diagnostics.getLogger().warn( "Altering svn submodule \"" + name + "\" configuration" );
                // The built entry returned here is discarded; the update changes state in place,
                // and the caller builds it.
                updateSubmodule( state, status, name, path );
                break;

            case UNKNOWN:
                Diagnostics.fail(
                        "Status type " + status + " is not supported yet in svn submodule reconfiguration" );

            default:
                Diagnostics.fail( "Unknown status type " + status + " of svn submodule \"" + name + "\"" );
        }

        return state;
    }

    @NotNull
    @SneakyThrows
    private ExternalEntry updateSubmodule( @NotNull final CallbackContext state, final SubmoduleStatus status,
                                           final String name, final String path ) {
        // The path is normalized by the repository's EOL policy, then resolved inside the work
        // dir; a null resolution is refused.
        final File repoDir = repository.getLayout().resolveInWorkDir( repository.getEolPolicy().normalize( path ) );

        if( repoDir == null ) {
            throw new GitException( "Attempting to access to " + path + ", not updating such submodule" );
        }

        // Opened here and closed in the finally block even when the update or build throws.
        final GitSvnRepository repo = GitSvnRepository.open( repoDir, null, repository.getOptions() );

        try {
            // A one-element array so the handler object can report back whether it configured the
            // state.
            final boolean[] flag = { false };
            final UpdateCommand updater = new UpdateCommand( repo );

            // force lets a HEAD with no fetched commit reach the handler instead of failing; quiet
            // off logs what was found.
            updater.setForce( true );
            updater.setQuiet( false );
            updater.setHandler( new RemoteUpdateHandler( this, state, status, name, repo, flag ) );

            updater.run( ProgressListener2.NONE );

            // If the handler did not set the flag, the single svn remote supplies the settings.
            if( !flag[ 0 ] ) {
                addFirstRemote( state, name, repo );
            }

            return state.build();
        }
        finally {
            repo.close();
        }
    }

    private void addFirstRemote( final CallbackContext state, final String name, final GitSvnRepository repo )
            throws GitException {
        final Collection remotes = repo.getRemotes().getRemotes();

        // Zero or several remotes are refused, so the one taken below is the only one.
        if( remotes.size() != 1 ) {
            throw new GitException(
                    "Cannot add repository at " + repo.getLayout().getWorkDir().getPath() + " as a submodule: its has " + remotes
                            .size() + " svn remotes" );
        }

        final Iterator it = remotes.iterator();

        Diagnostics.assertTrue( it.hasNext() );

        final SvnRemoteConfig remote = (SvnRemoteConfig)it.next();
        // commitCount 0 passes the unpushed-commit check, parentEntry -1 becomes the revision,
        // NO_HEAD selects the joined URL when not recursive, and the branch is the remote's fetch
        // pattern.
        configureRepository( state, SubmoduleStatus.NO_HEAD, remote.getName(), 0,
                remote.getBranchSpec().getFetchPattern(), -1,
                name, repo );
    }

    @SneakyThrows
    final void configureRepository( @NotNull CallbackContext state, SubmoduleStatus status, @NotNull VcsType vcsType,
                                    long commitCount, @Nullable BranchBinding branch, long parentEntry,
                                    String name, @NotNull GitSvnRepository repo ) {
        // Any local commits above the fetched one block the update; e.g. commitCount 2 throws.
        if( commitCount != 0 ) {
            throw new GitException(
                    "Cannot update svn submodules configuration file: svn submodule \"" + name + "\" has unpushed local commits" );
        }

        // A null branch is refused even when resolveBranch would replace it from detached
        // metadata.
        if( branch == null ) {
            throw new GitException( "Bad HEAD commit of the svn submodule \"" + name + "\": git branch " + branch +
                                    " contradict the repository layout" );
        }

        final SvnRemoteConfig remote = findRemote( repo, vcsType );
        final BaseTree baseTree = remote.getBranchSpec();

        // The revision comes straight from parentEntry; addFirstRemote passes -1.
        state.setRevision( parentEntry );

        // In a detached repository the metadata's branch replaces the one passed in.
        final BranchBinding useBranch = resolveBranch( repo, vcsType, branch );

        state.setPegRevision( vcsType );
        state.setDepth( baseTree );
        state.setRevisionSpec( useBranch );

        // Recursive mode always joins the remote parent URL with the outer repository's URL;
        // otherwise URL_MISMATCH uses the parent URL alone, and the only other statuses accepted,
        // SWITCHED and NO_HEAD, use the joined form.
        if( recursive ) {
            state.setUrl( buildRefSpec( remote ) );
        }
        else {
            if( status == SubmoduleStatus.URL_MISMATCH ) {
                state.setUrl( buildPlainRefSpec( remote ) );
            }
            else {
                Diagnostics.assertTrue( status == SubmoduleStatus.SWITCHED || status == SubmoduleStatus.NO_HEAD );
                state.setUrl( buildRefSpec( remote ) );
            }
        }
    }

    @NotNull
    private SvnRemoteConfig findRemote( @NotNull GitSvnRepository repo, @NotNull VcsType vcsType ) {
        final SvnRemoteConfig remote;
        // A repository with an svn remote head gets a config built from its metadata under the
        // name "backup-remote" instead of a configured remote.
        if( repo.hasSvnRemoteHead() ) {
            remote = new SvnRemoteConfig( repo, vcsType, repo.getMetadata(), "backup-remote" );
        }
        else {
            remote = repo.getRemotes().getRemote( vcsType );
        }

        return remote;
    }

    @NotNull
    private BranchBinding resolveBranch( GitSvnRepository repo, VcsType vcsType, BranchBinding location )
            throws CommitParseException {
        if( repo.hasSvnRemoteHead() ) {
            final BranchBinding useBranch = repo.getMetadata().getDetachedBranch( vcsType );

            // Detached state must record a branch; a missing one is reported as a parse error.
            if( useBranch == null ) {
                throw new CommitParseException( "Incorrect detached state of the repsoritory at \"" +
                                                repo.getLayout().getWorkDir().getPath() +
                                                "\": no detachedBranch is specified in the config" );
            }

            return useBranch;
        }

        return location;
    }

    @NotNull
    private SvnUrlResolver buildRefSpec( @NotNull SvnRemoteConfig remote ) {
        // The URL is that of the outer repository, resolved once per command through the cached
        // helper.
        final SvnUrl remoteUrl = getCachedHelper().getRemoteUrl();

        return SvnUrlResolver.fromParent( remote.getParentUrl(), remoteUrl );
    }

    @NotNull
    private SvnUrlResolver buildPlainRefSpec( @NotNull SvnRemoteConfig remote ) {
        return new SvnUrlResolver( remote.getParentUrl() );
    }

    @NotNull
    private RemoteUrlResolver getCachedHelper() {
        if( cachedHelper == null ) {
            // Built for the outer repository, not a submodule, so one instance serves all entries.
            cachedHelper = new RemoteUrlResolver( repository, true );
        }

        return cachedHelper;
    }

    @SneakyThrows
    private static void ensureUnique( @NotNull List list, @Nullable String name, @Nullable String path ) {
        if( hasSubmodule( list, name, path ) ) {
            throw new GitException(
                    "Cannot create an svn submodule : a submodule with such name or path already exists" );
        }
    }

    private static boolean hasSubmodule( @NotNull List list, @Nullable String name, @Nullable String path ) {
        return findSubmodule( list, name, path ) != null;
    }

    @Nullable
    private static RepoStatus findSubmodule( @NotNull List list, @Nullable String name, @Nullable String path ) {
        // Returns the first entry that matches; iteration stops there.
        for( Object item: list ) {
            RepoStatus status = (RepoStatus)item;

            if( matchesSubmodule( status, name, path ) ) {
                return status;
            }
        }

        return null;
    }

    private static boolean matchesSubmodule( @NotNull RepoStatus status, @Nullable String name,
                                             @Nullable String path ) {
        final ExternalEntry entry = status.getIndexState();

        // Either a name match or a path match suffices, and a null argument never matches; e.g.
        // name "lib" with null path matches only entries named "lib".
        return name != null && name.equals( entry.getName() ) || path != null && path.equals( entry.getPath() );
    }

    /**
     * Reports where HEAD of an svn repository stands: its remote, the last commit fetched from
     * Subversion in its first-parent log, the number of local commits above that commit, and the
     * Subversion branch and revision of it.
     */
    private static final class UpdateCommand extends AbstractCommand {
        /**
         * Default false: a HEAD with no fetched commit is an error.
         */
        private boolean force;
        /**
         * When false, the found base is logged at info level.
         */
        private boolean quiet;
        /**
         * Receives the single report; prepare requires it to be non-null.
         */
        private TransferEventHandler handler;

        UpdateCommand( GitSvnRepository repository ) {
            super( repository );
        }

        @Override
        protected void setup() {
            // Defaults: strict, silent, and the DUMMY handler.
            setForce( false );
            setQuiet( true );
            setHandler( TransferEventHandler.DUMMY );
        }

        /**
         * @param force also report a HEAD whose log holds no fetched commit, with no branch and
         *              revision -1, instead of failing
         */
        void setForce( boolean force ) {
            this.force = force;
        }

        /**
         * @param quiet leave what was found out of the log
         */
        void setQuiet( boolean quiet ) {
            this.quiet = quiet;
        }

        void setHandler( @NotNull TransferEventHandler handler ) {
            this.handler = handler;
        }

        @Override
        protected void prepare() {
            Diagnostics.requireNotNull( handler );
        }

        @Override
        @SneakyThrows
        protected void execute( ProgressListener2 listener ) {
            final BranchBuilder builder = repository.createFetchContextForRef( GitRef.HEAD );
            // countCommits loads the metadata of the first fetched commit into the builder.
            final int localCommits = builder.countCommits();

            // The unfetched case reports no remote, commit or branch, revision -1 and the local
            // commit count, then stops.
            if( builder.isUnfetched() ) {
                if( !force ) {
                    throw new GitException( "HEAD of " + repository.getLayout().getWorkDir() + " has no commit fetched from svn" );
                }
                if( !quiet ) {
                    Diagnostics.getLogger().info( "HEAD of " + repository.getLayout().getWorkDir() + " has no commit fetched from svn" );
                }
                handler.handle( null, GitRef.HEAD, null, localCommits, false, null, -1, false, false );
                return;
            }

            // Only reached with a fetched commit, so a remote is required here.
            final VcsType remoteId = builder.requireRemote().getName();

            if( !quiet ) {
                Diagnostics.getLogger().info( "HEAD of " + repository.getLayout().getWorkDir() + " is based on " + builder.getBranch() +
                                              "@" + builder.getRevisionNumber() + " of " + remoteId + " with " + localCommits + " local commits" );
            }
            // Same flags as the unfetched report, but with remote, fetched commit, branch and
            // revision filled in.
            handler.handle( remoteId, GitRef.HEAD, CommitHash.fromNullableId( builder.getFetchedCommit() ), localCommits, false,
                            builder.getBranch(), builder.getRevisionNumber(), false, false );
        }
    }
}
