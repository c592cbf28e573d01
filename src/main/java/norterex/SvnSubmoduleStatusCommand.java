/*
 * Computes the state of each svn submodule in the externals file and hands the matching entries to
 * a handler. loadStatus reads the working copy of the file and every index stage of
 * .gitsvnextmodules, parsing each one into RepoStatus entries. execute keeps the result for
 * getStatus and walks the effective list, calling the handler for each entry that passes the name
 * or path filter. Each entry first gets its url resolved. Only with checkRemote is its submodule
 * then opened and HEAD compared with the commit that the external's revision maps to on the svn
 * remote.
 */
package norterex;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.jgit.dircache.DirCache;
import org.eclipse.jgit.dircache.DirCacheEntry;
import org.eclipse.jgit.lib.FileMode;
import org.eclipse.jgit.lib.Repository;
import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SvnSubmoduleStatusCommand extends AbstractCommand {

    /**
     * Starts as EventHandler.DUMMY, so execute never calls a null handler.
     */
    private EventHandler handler = EventHandler.DUMMY;

    /**
     * When false, entries get UNKNOWN without opening submodules or contacting the remote.
     */
    private boolean checkRemote = false;
    @Nullable
    private String submodulePath = null;

    /**
     * The submodule name to limit this command to
     */
    @Nullable
    private String submoduleName = null;
    /**
     * Set by execute. It stays null until then, and getStatus maps null to EMPTY.
     */
    private SvnSubmoduleIndexState status;
    private boolean strict;
    /**
     * Created by getSvnContext on first use and reused for every entry of the run.
     */
    private RemoteUrlResolver svnContext;

    public SvnSubmoduleStatusCommand(GitSvnRepository repository) {
        super(repository);
    }

    @Override
    protected void prepare() {
        Diagnostics.assertTrue(submoduleName == null || submodulePath == null);
    }

    @Override
    protected void execute(ProgressListener2 progress) {
        SvnSubmoduleIndexState status = loadStatus(repository);
        this.status = status;


        boolean matched = false;
        // Uses the working-file entries, or the ours stage once the conflict flag is set.
        List<RepoStatus> stats = status.getEffective();
        for (RepoStatus repoStatus : stats) {
            ExternalEntry external = repoStatus.getIndexState();
            if(!matches(external)) {
                continue;
            }
            matched = true;

            handler.handle(repoStatus, external, repoStatus.getHeadRef());
        }
        // The warning appears only when a filter is set and nothing matched. With no filter
        // matches always succeeds, and an empty list leaves nothing to look for.
        if(!stats.isEmpty() && !matched) {
            if(submoduleName != null) {
                Diagnostics.getLogger().warn("Couldn't find svn submodule named \"" + submoduleName + "\"");
            }
            if(submodulePath != null) {
                Diagnostics.getLogger().warn("Couldn't find svn submodule with path \"" + submodulePath + "\"");
            }
        }
    }

    public void setHandler(EventHandler handler) {
        this.handler = handler;
    }

    public void setCheckRemote(boolean checkRemote) {
        this.checkRemote = checkRemote;
    }

    public void setSubmoduleName(String submoduleName) {
        this.submoduleName = submoduleName;
        this.submodulePath = null;
    }

    public void setSubmodulePath(String submodulePath) {
        this.submodulePath = submodulePath;
        this.submoduleName = null;
    }

    @NotNull
    public SvnSubmoduleIndexState getStatus() {
        SvnSubmoduleIndexState status = this.status;
        return status == null ? SvnSubmoduleIndexState.EMPTY : status;
    }

    /**
     * The name is compared exactly with the entry name, and the path exactly with the entry path.
     * No normalization is applied to either.
     */
    public boolean matches(ExternalEntry external) {
        if(submoduleName == null && submodulePath == null) {
            return true;
        }
        if(submoduleName != null) {
            return submoduleName.equals(external.getName());
        }
        if(submodulePath != null) {
            return submodulePath.equals(external.getPath());
        }
        return false;
    }


    private SvnSubmoduleIndexState loadStatus(GitSvnRepository repo) {
        boolean hasWorkingFile;
        List<RepoStatus> workingFile;
        {
            // hasWorkingFile becomes the conflict flag. It is true when the file is absent or
            // holds conflict markers, and the working list stays null in both cases. Only a
            // present file without markers is parsed.
            File externalsFile = repo.getLayout().getExternalsFile();
            if(!externalsFile.isFile()) {
                hasWorkingFile = true;
                workingFile = null;
            } else {
                byte[] bytes = FileUtils3.readFileBytes(externalsFile);
                hasWorkingFile = hasConflictMarkers(bytes);
                if(!hasWorkingFile) {
                    workingFile = parseSubmodules(bytes);
                } else {
                    workingFile = null;
                }
            }
        }

        List<RepoStatus> merged = null;
        List<RepoStatus> base = null;
        List<RepoStatus> ours = null;
        List<RepoStatus> theirs = null;
        // Each entry is one stage of the file. A merged file has only stage 0, and a conflicted
        // one has stages 1 to 3. A stage whose blob fails to parse is kept as null, which the
        // state turns into an empty list.
        for (DirCacheEntry entry : readIndexEntries(repo)) {
            List<RepoStatus> submodules = loadSubmodulesFromBlob(repo, entry);
            switch (entry.getStage()) {
                case DirCacheEntry.STAGE_0:
                    merged = submodules;
                    break;
                case DirCacheEntry.STAGE_1:
                    base = submodules;
                    break;
                case DirCacheEntry.STAGE_2:
                    ours = submodules;
                    break;
                case DirCacheEntry.STAGE_3:
                    theirs = submodules;
                    break;
                default:
                    Diagnostics.getLogger().warn("Unknown index stage " + entry.getStage() + " for entry " + entry.getPathString() + " for repository at " + repo.getLayout().getWorkDir());
            }
        }
        return new SvnSubmoduleIndexState(hasWorkingFile, workingFile, merged, base, ours, theirs);
    }

    private boolean hasConflictMarkers(byte[] bytes) {
        try {
            // The bytes are decoded with the platform default charset. Any line starting with
            // seven <, > or = characters counts as a conflict marker.
            BufferedReader reader = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(bytes)));
            try {
                String line;
                while((line = reader.readLine()) != null) {
                    if(line.startsWith("<<<<<<<")
                            || line.startsWith(">>>>>>>")
                            || line.startsWith("=======")) {
                        return true;
                    }
                }
            } catch (IOException e) {
                // A read failure is wrapped, then rethrown through sneakyThrow without a checked
                // declaration.
                throw new CommitParseException(e);
            } finally {
                FileUtils3.closeQuietly(reader);
            }

            return false;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @Nullable
    private List<RepoStatus> loadSubmodulesFromBlob(GitSvnRepository repo, DirCacheEntry entry) {
        CommitHash objectId = Diagnostics.requireNotNull(CommitHash.fromNullableId(entry.getObjectId()));
        byte[] bs = repo.readBlob(objectId);
        try {
            // Lets the catch name GitException. A parse failure is logged and that stage becomes
            // null, so the failure does not end the scan.
            throwsUndeclared(GitException.class);
            return parseSubmodules(bs);
        } catch (GitException e) {
            Diagnostics.getLogger().error("Unable to load submodules from the blob " + objectId + " for repository at " + repo.getLayout().getWorkDir(), e);
            return null;
        }
    }


    @NotNull
    private List<DirCacheEntry> readIndexEntries(GitSvnRepository repo) {
        Repository jgitRepo = repo.getRepository();
        // A bare repository has no index, so no stages are read.
        if(repo.isBare()) {
            return Collections.emptyList();
        }
        DirCache indexFile;
        try {
            indexFile = DirCache.read(jgitRepo.getIndexFile(), jgitRepo.getFS());
        } catch (IOException e) {
            Diagnostics.getLogger().error("Unable to load submodules from the index for repository at " + repo.getLayout().getWorkDir(), e);
            return Collections.emptyList();
        }

        // findEntry gives the first position for the path and nextEntry the position just past its
        // last stage, so the loop covers every stage of that one file. A negative position means
        // the file is not in the index.
        int pos = indexFile.findEntry(".gitsvnextmodules");
        if(pos < 0) {
            return Collections.emptyList();
        }
        int upTo = indexFile.nextEntry(pos);
        List<DirCacheEntry> entries = new ArrayList<DirCacheEntry>(upTo - pos);
        for(int i = pos; i < upTo; i++) {
            DirCacheEntry entry = indexFile.getEntry(i);
            // Only regular or executable file records are kept. A record with any other mode is
            // skipped with a warning.
            boolean rightFileMode = FileMode.REGULAR_FILE.equals(entry.getFileMode()) || FileMode.EXECUTABLE_FILE.equals(entry.getFileMode());
            if(!rightFileMode) {
                Diagnostics.getLogger().warn("Index contains a record of .gitsvnextmodules with mode " + entry.getFileMode().toString() + ", skipping");
                continue;
            }

            entries.add(entry);
        }
        return entries;
    }

    @Nullable
    private List<RepoStatus> parseSubmodules(byte[] bytes) {
        ExternalsModel model = new ExternalsModel();
        model.loadBytes(bytes, repository.getEolPolicy());

        return toSubmoduleEntries(model);
    }

    @Nullable
    private List<RepoStatus> toSubmoduleEntries(ExternalsModel model) {
        List<RepoStatus> result = new ArrayList<RepoStatus>();
        // Builds one status per external, in model order. With checkRemote, each external may
        // trigger a remote query.
        for (ExternalEntry entry : (Iterable<ExternalEntry>) model) {
            RepoStatus repoStatus = resolveStatus(entry);
            result.add(repoStatus);
        }
        return result;
    }

    @NotNull
    private RepoStatus resolveStatus(ExternalEntry external) {
        SvnUrl url;
        try {
            throwsUndeclared(GitException.class);
            url = lookupUrl(external);
        } catch (GitException e) {
            return new RepoStatus(SubmoduleStatus.UNKNOWN, external, null, null, null, false, false);
        }

        // Without checkRemote the resolved url is kept, even when null, but no state is computed.
        if(!checkRemote) {
            return new RepoStatus(SubmoduleStatus.UNKNOWN, external, url, null, null, false, false);
        }

        try {
            return computeStatus(external, url);
        } catch (GitException e) {
            // A failing check is logged and reported as UNKNOWN, so one bad submodule does not
            // stop the scan.
            Diagnostics.getLogger().error("An error occured while checking status of svn submodule " + "\"" + external.getName() + "\"" + " at " + external.getPath(), e);
            return new RepoStatus(SubmoduleStatus.UNKNOWN, external, url, null, null, false, false);
        }
    }

    @NotNull
    private RepoStatus computeStatus(ExternalEntry external, SvnUrl url) throws GitException {
        File workDir = repository.getLayout().resolveInWorkDir(repository.getEolPolicy().normalize(external.getPath()));
        // Relative externals are marked inactive in every status this method returns.
        boolean inactive = external.isRelative();
        if(workDir == null) {
            Diagnostics.getLogger().warn("Attepting to access to path " + external.getPath() + ", status is set to \"not initialized\"");
            return new RepoStatus(SubmoduleStatus.NOT_INITIALIZED, external, url, null, null, inactive, false);
        }

        GitSvnRepository sub = repository.reopen(workDir);
        try {
            // An invalid layout, or no remote for the peg revision, gives NOT_INITIALIZED, as an
            // unresolvable path does above.
            if(!sub.isLayoutValid()) {
                return new RepoStatus(SubmoduleStatus.NOT_INITIALIZED, external, url, null, null, inactive, false);
            }
            SvnRemoteConfig svn = sub.getRemotes().findRemote(external.getPegRevision());
            if(svn == null) {
                return new RepoStatus(SubmoduleStatus.NOT_INITIALIZED, external, url, null, null, inactive, false);
            }
            CommitHash lastCommit = sub.findRefCommit(GitRef.HEAD);
            CommitHash commit = findRevision(sub, external);
            boolean hasRemote = sub.hasRemote(svn.getName());

            // States are checked in order: no HEAD gives NO_HEAD, and a HEAD equal to the expected
            // commit gives OK. A null expected commit never equals HEAD, so a revision missing on
            // the remote falls through to the url checks.
            if(lastCommit == null) {
                return new RepoStatus(SubmoduleStatus.NO_HEAD, external, url, null, commit, inactive, hasRemote);
            }
            if(lastCommit.equals(commit)) {
                return new RepoStatus(SubmoduleStatus.OK, external, url, lastCommit, commit, inactive, hasRemote);
            }

            // A null url cannot be compared, so it counts as URL_MISMATCH. A location compatible
            // with the remote's parent url and branch spec gives SWITCHED.
            if(url == null) {
                return new RepoStatus(SubmoduleStatus.URL_MISMATCH, external, url, lastCommit, commit, inactive, hasRemote);
            }
            if(sameLocation(url, external.getDepth(), svn.getParentUrl(), svn.getBranchSpec())) {
                return new RepoStatus(SubmoduleStatus.SWITCHED, external, url, lastCommit, commit, inactive, hasRemote);
            } else {
                return new RepoStatus(SubmoduleStatus.URL_MISMATCH, external, url, lastCommit, commit, inactive, hasRemote);
            }

        } finally {
            sub.close();
        }
    }

    @Nullable
    private SvnUrl lookupUrl(ExternalEntry external) {
        SvnUrlResolver resolver = external.getUrl();
        try {
            // A CommitParseException during resolution turns into a null url instead of failing
            // the entry.
            throwsUndeclared(CommitParseException.class);
            return resolver.resolveUrl(getSvnContext(), external.getEffectiveOwner());
        } catch (CommitParseException ex) {
            return null;
        }
    }

    @NotNull
    private RemoteUrlResolver getSvnContext() {
        if(svnContext == null) {
            svnContext = new RemoteUrlResolver(repository, strict);
        }
        return svnContext;
    }

    @Nullable
    private CommitHash findRevision(GitSvnRepository repo, ExternalEntry external) {
        // Returns null, meaning no expected commit, in any of these cases: the remote url is
        // missing, the remote config is missing, the remote has no revision, or the requested
        // revision is newer than the remote's last one.
        SvnUrl remoteSVNUrl = lookupRemoteUrl(external);
        if(remoteSVNUrl == null) {
            return null;
        }

        VcsType vcsType = external.getPegRevision();
        SvnRemoteConfig svnRemoteConfig = repo.getRemotes().findRemote(vcsType);
        if(svnRemoteConfig == null) {
            return null;
        }

        SvnRemote svnRemote = repo.createRemoteSession(svnRemoteConfig);
        long svnRemoteVersion = svnRemote.getLastRevision();
        if(svnRemoteVersion <= 0) {
            return null;
        }

        long revision;
        // A revision of -1 selects the remote's last revision. Example: with a last revision of
        // 500, -1 looks up 500, 320 looks up 320, and 600 returns null.
        if(external.getRevision() == -1) {
            revision = svnRemoteVersion;
        } else {
            if(svnRemoteVersion < external.getRevision()) {
                return null;
            }
            revision = external.getRevision();
        }
        return findRevisionAt(repo, svnRemote, remoteSVNUrl, revision);
    }

    @Nullable
    @SneakyThrows
    private SvnUrl lookupRemoteUrl(ExternalEntry external) {
        // @SneakyThrows lets checked exceptions from resolveUrl pass up undeclared, unlike
        // lookupUrl. The revision spec's local path is then appended to the resolved url.
        SvnUrlResolver resolver = external.getUrl();
        String relativeUrl = external.getEffectiveOwner();
        SvnUrl remoteSvnUrl = resolver.resolveUrl(getSvnContext(), relativeUrl);
        if(remoteSvnUrl == null) {
            return null;
        }
        return remoteSvnUrl.appendPath(external.getRevisionSpec().getLocal());
    }

    @Nullable
    private CommitHash findRevisionAt(GitSvnRepository repo, SvnRemote remote, SvnUrl remoteSVNUrl, long revision) {
        // The url must map to a branch of this repository. That branch's history is then asked for
        // the commit at the revision, and any GitException on the way gives null.
        BranchMapping branchMapping = repo.findRemoteForPath(remoteSVNUrl);
        if(branchMapping == null) {
            return null;
        }
        try {
            throwsUndeclared(GitException.class);
            RevisionHistory svnRepository = remote.resolveBranch(branchMapping.getBranch().getRemoteRef(), strict);
            return svnRepository.getAt(revision);
        } catch (GitException e) {
            return null;
        }
    }

    public static boolean sameLocation(SvnUrl svn, @Nullable BaseTree baseTree, SvnUrl parentUrl, @Nullable BaseTree parentBranchSpec) {
        // All four arguments must be non-null and the urls must be on the same server.
        // Compatibility is then tested in both directions, so the argument order does not matter.
        if((baseTree != null) && (parentBranchSpec != null) && (parentUrl != null) && (svn != null)) {
            if(!SvnUrl.sameServer(svn, parentUrl)) {
                return false;
            }

            return BaseTree.isCompatible(svn, baseTree, parentUrl, parentBranchSpec) || BaseTree.isCompatible(parentUrl, parentBranchSpec, svn, baseTree);

        } else {
            return false;
        }
    }

    /**
     * Lets a catch clause name a checked exception that the called code throws without declaring it.
     */
    private static <T extends Throwable> void throwsUndeclared(Class<T> type) throws T {
    }

    /**
     * Rethrows the given exception without declaring it, checked or not.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
