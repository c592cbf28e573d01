package norterex;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import lombok.SneakyThrows;
import org.eclipse.jgit.dircache.DirCache;
import org.eclipse.jgit.dircache.DirCacheBuilder;
import org.eclipse.jgit.dircache.DirCacheEntry;
import org.eclipse.jgit.dircache.InvalidPathException;
import org.eclipse.jgit.errors.CorruptObjectException;
import org.eclipse.jgit.internal.storage.file.RefDirectory;
import org.eclipse.jgit.internal.storage.file.ReflogWriter;
import org.eclipse.jgit.lib.AnyObjectId;
import org.eclipse.jgit.lib.CommitBuilder;
import org.eclipse.jgit.lib.FileMode;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.ObjectInserter;
import org.eclipse.jgit.lib.ObjectStream;
import org.eclipse.jgit.lib.PersonIdent;
import org.eclipse.jgit.lib.Ref;
import org.eclipse.jgit.lib.RefUpdate;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.lib.StoredConfig;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevTree;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.jgit.revwalk.filter.RevFilter;
import org.eclipse.jgit.transport.RefSpec;
import org.eclipse.jgit.transport.RemoteConfig;
import org.eclipse.jgit.treewalk.TreeWalk;
import org.eclipse.jgit.util.SystemReader;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The review database, stored in the ref refs/meta/norterex/reviews.
 * <p>
 * The reviews of a remote are tracked in refs/meta/norterex/remotes/&lt;id&gt;/reviews.</p>
 */
public class ReviewDatabase {

  private static final Logger2 log = LoggerFactory.getLogger("norterex.review");

  private static final boolean forcePushToRemote = SystemProps.getBooleanProperty("debug.core.review.forcePushToRemote", false);

  private static final UnixPath readmePath = UnixPath.fromString("README");
  private static final UnixPath uuidPath = UnixPath.fromString("UUID");
  private static final UnixPath commitPath = UnixPath.fromString("commit");
  private static final UnixPath globalPath = UnixPath.fromString("global");
  private static final UnixPath notePath = UnixPath.fromString("note");
  private static final UnixPath refPath = UnixPath.fromString("ref");
  private static final UnixPath fileCategory = UnixPath.fromString("f");
  private static final UnixPath headCategory = UnixPath.fromString("h");
  private static final UnixPath optionsPath = UnixPath.fromString("options");
  private static final UnixPath pruneCommitRefsPath = UnixPath.resolve(optionsPath, "prune-commit-refs");
  public static final BranchName REVIEWS_REF = BranchName.of("refs/meta/norterex/reviews");

  private final RepoOperations source;

  /**
   * Checks whether the given path is valid in a git tree.
   *
   * @param path Path
   * @return true if valid
   */
  public static boolean isValidPath(UnixPath path) {
    try {
      SystemReader.getInstance().checkPath(path.withoutLeadingSlash());
      return true;
    } catch (CorruptObjectException e) {
      log.warn(e.getMessage());
      return false;
    }
  }

  /**
   * Merges the reviews of a remote database.
   *
   * @param remote Remote db
   * @param source ClientEnvironment
   */
  public static void importRemoteReviews(@NotNull Describable2 remote, @NotNull ClientEnvironment source) {
    ReviewDatabase db = new ReviewDatabase(source);
    try {
      // The dead throw only makes the catch clause legal for an exception that is thrown without
      // being declared.
      if (false) {
        // readDatabase() may throw NorteRexException without declaring it
        throw (NorteRexException) null;
      }
      if (db.readDatabase() == null) {
        return;
      }
    } catch (NorteRexException e) {
      log.error(e.getMessage());
      return;
    }
    db.mergeRemote(remote);
  }

  /**
   * Fetches reviews from a remote database.
   *
   * @param remote  Remote db
   * @param source  Operations
   * @param options Branch options
   */
  public static void fetchReviews(@NotNull Describable2 remote, @NotNull RepoOperations source, @NotNull CommandListener options) {
    ReviewDatabase db = new ReviewDatabase(source);
    try {
      if (false) {
        // readDatabase() may throw NorteRexException without declaring it
        throw (NorteRexException) null;
      }
      if (db.readDatabase() == null) {
        return;
      }
    } catch (NorteRexException e) {
      log.error(e.getMessage());
      return;
    }
    configureRemote(remote, source, options);
  }

  public static void fetchReviewsFromRepo(@NotNull Describable2 remote, @NotNull ClientEnvironment source, @NotNull CommandListener options)
  {
    try {
      if (false) {
        // fetchReviews() may throw NorteRexException without declaring it
        throw (NorteRexException) null;
      }
      fetchReviews(remote, new RepositoryDelegate(source), options);
    } catch (NorteRexException e) {
      log.warn("Could not fetch review data from " + remote.getDescription() + " - ignored: " + e.getMessage());
    }
  }

  public static void configureRemote(@NotNull Describable2 remote, @NotNull RepoOperations source, @NotNull CommandListener options) {
    NorteRexId configId = RemoteInfo.getOrCreateNorteRexId(remote, source.getContext());

    BranchName remoteRef = remoteRefFor(configId);
    pushRefspecs(remote, remoteRef, configId, source, options);
  }

  public static void configureRemoteFromRepo(@NotNull Describable2 remote, @NotNull ClientEnvironment source, @NotNull CommandListener options) {
    configureRemote(remote, new RepositoryDelegate(source), options);
  }

  /**
   * Returns the cached commit ref.
   *
   * @param commit   The target commit
   * @param changeId The review's ID
   * @return The ref name
   */
  static BranchName commitRefFor(@NotNull TextSource2 commit, @NotNull ChangeId changeId) {
    return BranchName.of("refs/meta/norterex/commits/" + encodePath(commit.getValue()) + "/" + encodePath(changeId.getKey()));
  }

  static BranchName remoteRefFor(NorteRexId configId) {
    return BranchName.of("refs/meta/norterex/remotes/" + configId.toString() + "/" + "reviews");
  }

  /**
   * Constructor.
   *
   * @param source ClientEnvironment
   */
  public ReviewDatabase(@NotNull ClientEnvironment source) {
    this(new RepositoryDelegate(source));
  }

  /**
   * Constructor.
   *
   * @param source Operations
   */
  public ReviewDatabase(@NotNull RepoOperations source) {
    this.source = source;
  }

  /**
   * Checks whether db has been initialized here.
   *
   * @return The database head and the connected remotes, or null if not initialized
   */
  @Nullable
  @SneakyThrows
  public ReachableSet readDatabase() {
    GitRepositoryHandle handle = source.getContext();
    Repository repo = handle.getRepository();

    try {
      ObjectId head = repo.resolve("refs/meta/norterex/reviews");
      if (head == null) {
        return null;
      }

      TextSource2 blameStart = ObjectIds.wrapId(head);

      RemoteInfo projects = RemoteInfo.fromHandle(handle, source.getSettings());

      Set<NamedItem> remoteNames = new HashSet<>();

      StoredConfig config = handle.getConfig();
      for (RemoteRef remote : projects.getRemotes()) {
        NorteRexId configId = RemoteInfo.readNorteRexIdFromHandle(remote, handle);
        if (configId == null) {
          // not yet initialized
          continue;
        }

        BranchName ref = remoteRefFor(configId);

        RefSpec refSpec = refSpecFor(ref).toRefSpec();
        RefSpec commitsRefSpec = commitsRefSpec(configId).toRefSpec();

        RemoteConfig remoteConfig;
        try {
          remoteConfig = new RemoteConfig(config, remote.getDescription());
        } catch (URISyntaxException e) {
          log.error(e.getMessage(), e);
          continue;
        }

        List<RefSpec> fetchRefSpecs = remoteConfig.getFetchRefSpecs();
        boolean hasRefspec = fetchRefSpecs.contains(refSpec);
        boolean hasCommitsRefspec = fetchRefSpecs.contains(commitsRefSpec);
        // A remote with an ID but without both fetch refspecs is not counted as connected.
        if (!hasRefspec || !hasCommitsRefspec) {
          log.warn("Remote '" + remote.getDescription() + "' has ID, but is missing refspecs.");
          continue;
        }

        // Remotes whose tracking ref was never fetched are not listed.
        if (repo.resolve(ref.refName()) == null) {
          continue;
        }

        remoteNames.add(new NamedItem(remote.getDescription()));
      }

      return new ReachableSet(blameStart, remoteNames);
    } catch (IOException ex) {
      throw new NorteRexException(ex);
    }
  }

  /**
   * Returns a copy of the set of remote IDs.
   *
   * @return The IDs
   */
  @NotNull
  public Set<NamedItem> getRemoteIds() {
    return Collections.unmodifiableSet(getRemoteReviewRefs().keySet());
  }

  /**
   * Returns the result of readDatabase() or throws an exception.
   *
   * @return The result
   * @throws NorteRexException If not yet initialized
   * @see #readDatabase()
   */
  @NotNull
  public ReachableSet requireDatabase() throws NorteRexException {
    ReachableSet result = readDatabase();
    if (result == null) {
      throw new NorteRexException("Review system is not yet initialized.");
    }

    return result;
  }

  /**
   * Reads a metadata file at the root of the database head, such as the users.
   *
   * @param path Path of the file
   * @return The content, or null if the database or the file does not exist
   */
  @Nullable
  public byte[] readFile(@NotNull UnixPath path) throws NorteRexException {
    Repository repo = source.getContext().getRepository();
    try {
      ObjectId head = repo.resolve("refs/meta/norterex/reviews");
      if (head == null) {
        return null;
      }

      RevTree tree = new RevWalk(repo).parseCommit(head).getTree();
      TreeWalk tw = TreeWalk.forPath(repo, path.withoutLeadingSlash(), tree);
      return tw != null ? repo.open(tw.getObjectId(0)).getBytes() : null;
    } catch (IOException ex) {
      throw new NorteRexException(ex);
    }
  }

  /**
   * Writes a metadata file at the root of the database and commits it.
   *
   * @param path          Path of the file
   * @param content       New content
   * @param commitMessage Commit message
   * @throws NorteRexException If not yet initialized
   */
  public void writeFile(@NotNull UnixPath path, @NotNull byte[] content, @NotNull String commitMessage) throws NorteRexException {
    Repository repo = source.getContext().getRepository();
    requireHead(repo);
    writeReviews(Collections.singletonMap(path, content), repo, commitMessage);
  }

  /**
   * Initializes the review db.
   *
   * <p>The initialized db is not yet connected to a remote.</p>
   *
   * @param buildVersion The build version
   * @param supportLegacyPush Whether to enable pruning of commit-refs
   * @return Whether the new database was initialized successfully
   */
  @SneakyThrows
  public boolean initialize(String buildVersion, boolean supportLegacyPush) {
    Repository repo = source.getContext().getRepository();

    try {
      // An existing database is never overwritten; false tells the caller nothing was created.
      if (repo.resolve("refs/meta/norterex/reviews") != null) {
        // double-check: never overwrite
        return false;
      }

      // create ref from scratch

      Map<UnixPath, byte[]> items = new HashMap<>();
      items.put(readmePath, ("This is the database for NorteRex's commit reviews.\n"
              + "It has been created with build #" + buildVersion).getBytes());

      items.put(uuidPath, ChangeId.generate().getKey().getBytes());

      // The empty marker file enables commit-ref pruning, checked later by hasReviewsFile.
      if (supportLegacyPush) {
        // enable pruning of commit-refs
        items.put(pruneCommitRefsPath, new byte[0]);
      }

      writeReviews(items, repo, "Initialization");

      return true;
    } catch (IOException ex) {
      throw new NorteRexException(ex);
    }
  }

  /**
   * Adopts an existing remote database into this local repository.
   *
   * @param remote The remote
   * @return The remote's config ID
   */
  @SneakyThrows
  public NorteRexId adoptRemoteDatabase(@NotNull Describable2 remote) {
    GitRepositoryHandle handle = source.getContext();
    Repository repo = handle.getRepository();

    try {
      if (repo.resolve("refs/meta/norterex/reviews") != null) {
        throw new NorteRexException("Ref 'refs/meta/norterex/reviews' already exists.");
      }

      BranchName ref = remoteRefFor(RemoteInfo.getOrCreateNorteRexId(remote, handle));
      String remoteRef = ref.refName();
      if (repo.resolve(remoteRef) == null) {
        throw new NorteRexException("Ref '" + remoteRef + "' does not exist.");
      }

      // The local head starts at the remote tracking ref, so both share history and later merges
      // can fast-forward.
      updateRef("refs/meta/norterex/reviews", repo.findRef(remoteRef).getObjectId(), repo, true);
    } catch (IOException ex) {
      throw new NorteRexException(ex);
    }

    addRefspecs(remote, handle);

    NorteRexId remoteConfigId = Assertions.checkNotNull(RemoteInfo.readNorteRexIdFromHandle(remote, handle));

    copyCommitRefs(remoteConfigId, handle);

    return remoteConfigId;
  }

  /**
   * Deletes all refs in reviews, remotes and commits and the review refspecs of all remotes.<p>
   * Will not delete the objects itself.
   */
  @SneakyThrows
  public void dispose() {
    GitRepositoryHandle handle = source.getContext();
    Repository repo = handle.getRepository();

    try {
      // delete all norterex reviews refs
      for (String refName : repo.getAllRefs().keySet()) {
        // Prefix tests cover the head, every remote's tracking and commit refs, and the local
        // commit-refs; objects stay in the repository.
        if (refName.startsWith("refs/meta/norterex/reviews") || refName.startsWith("refs/meta/norterex/remotes/") || refName.startsWith("refs/meta/norterex/commits/")) {
          deleteRef(refName, repo);
        }
      }

      // delete all refspecs from remotes
      StoredConfig config = handle.getConfig();
      for (String remoteName : config.getSubsections("remote")) {
        RemoteConfig remoteConfig = new RemoteConfig(config, remoteName);
        for (RefSpec refSpec : new ArrayList<>(remoteConfig.getFetchRefSpecs())) {
          if (refSpec.getSource().startsWith("refs/meta/norterex/reviews") || refSpec.getSource().startsWith("refs/meta/norterex/commits/")) {
            remoteConfig.removeFetchRefSpec(refSpec);
          }
        }

        remoteConfig.update(config);
      }
      config.save();
    } catch (IOException | URISyntaxException e) {
      throw new NorteRexException(e);
    }
  }

  /**
   * Returns the db's HEAD.
   *
   * @return The commit or null if not initialized
   */
  @Nullable
  public GitCommitInfo getReviewsHead() {
    if (readDatabase() == null) {
      return null;
    }

    GitRepositoryHandle handle = source.getContext();
    TextSource2 head = handle.resolve(REVIEWS_REF);
    if (head == null) {
      return null;
    }

    return handle.getCommitInfo(head);
  }

  /**
   * Collects the reviews of the local database, also considering the review
   * databases of the remotes which are merged into the local database head.
   *
   * @param authors    Anchor commits to include; null for all
   * @param notAuthors Anchor refs to include; null for all
   * @param abbrevs    Anchor review IDs to include; null for all
   * @param notAbbrevs Global prefixes to include; null for all
   * @param remote     The only remote to consider; null for all
   * @return Result
   */
  @NotNull
  @SneakyThrows
  public  Collection<ChangeEntry> findLocalReviews(@Nullable  Set authors, @Nullable  Set notAuthors, @Nullable  Set abbrevs, @Nullable  Set notAbbrevs, @Nullable NamedItem remote) {
    GitRepositoryHandle handle = source.getContext();
    Repository repo = handle.getRepository();

    Collection collectReviews;
    try {
      ObjectId dbHead = requireHead(repo);


      // read hashes from remotes
      RevWalk revWalk = new RevWalk(repo);
      // Only remote databases already merged into the head are read alongside it, so entries taken
      // from them cannot contradict the local history.
      Map<NamedItem, BranchName> remoteRefMap = getRemoteReviewRefs();
      List<HashSource> remoteHashes = new ArrayList<>();
      for (NamedItem remoteInfo : remoteRefMap.keySet()) {
        BranchName branch = remoteRefMap.get(remoteInfo);
        if (remote != null && !Objects.equals(remoteInfo, remote)) {
          continue;
        }

        RevCommit remoteRev = revWalk.parseCommit(ObjectIds.toObjectId(handle.requireResolve(branch)));
        RevCommit localRev = revWalk.parseCommit(dbHead);
        if (!revWalk.isMergedInto(remoteRev, localRev)) {
          // remote is not merged into db head, so for consistency we ignore this remote
          log.warn(remoteInfo + " is not merge into the local review database head, " + "ignoring for local commit detection.");
          continue;
        }

        remoteHashes.add(new StoredHashSource(remoteInfo, handle.requireResolve(branch)));
      }

      collectReviews = collectReviews(new DirectHashSource(ObjectIds.wrapId(dbHead)), remoteHashes, authors, notAuthors, abbrevs, notAbbrevs);
    } catch (IOException ex) {
      throw new NorteRexException(ex);
    }

    return collectReviews;
  }

  /**
   * Collects information about reviews.
   *
   * <p>Entries missing in the source's database are taken from the other databases.</p>
   *
   * @param hashSource The source whose db to read.
   * @param remote     The sources of other dbs to consider.
   * @param authors    Anchor commits to include; null for all
   * @param notAuthors Anchor refs to include; null for all
   * @param abbrevs    Anchor review IDs to include; null for all
   * @param notAbbrevs Global prefixes to include; null for all
   * @return The reviews
   */
  @NotNull
  @SneakyThrows
  public  Collection collectReviews(@NotNull HashSource hashSource, @NotNull List remote,
                                               @Nullable Set authors, @Nullable Set notAuthors, @Nullable Set abbrevs, @Nullable Set notAbbrevs) {
    FileSet linked = FileSet.create();
    Map abbreviated = new HashMap<>();

    Repository local = source.getContext().getRepository();

    // walk the root review tree together with the trees of the other sources
    try {
      RevWalk walker = new RevWalk(local);
      RevCommit commit = walker.parseCommit(ObjectIds.toObjectId(hashSource.getHash()));
      TreeWalk treeWalk = new TreeWalk(local);
      // Tree index 0 is the local head; the remote trees follow, and othersMap links each index
      // back to its source.
      int referenceTree = treeWalk.addTree(commit.getTree());
      Map othersMap = new HashMap<>();
      for (HashSource item : (List<HashSource>) remote) {
        RevCommit theirsCommit = walker.parseCommit(ObjectIds.toObjectId(item.getHash()));
        othersMap.put(treeWalk.addTree(theirsCommit.getTree()), item);
      }
      treeWalk.setRecursive(true);
      while (treeWalk.next()) {
        UnixPath path = UnixPath.fromString(Utf8Paths.decodeBytes(treeWalk.getRawPath()));

        if (isSystemPath(path)) {
          continue;
        }

        BlockSplit anchorPair = parseAnchor(path);
        if (anchorPair == null) {
          continue;
        }

        UnixPath path1 = (UnixPath) anchorPair.getFirst();
        CommitTarget anchor = (CommitTarget) anchorPair.getSecond();

        if (anchor.getRef() == null && anchor.getCommit() != null && authors != null && !authors.contains(anchor.getCommit())) {
          continue;
        }

        if (anchor.getRef() != null && notAuthors != null && !notAuthors.contains(anchor.getRef())) {
          continue;
        }

        if (anchor.getNoteId() != null && abbrevs != null && !abbrevs.contains(anchor.getNoteId())) {
          continue;
        }

        if (anchor.getGlobalPrefix() != null && notAbbrevs != null && !notAbbrevs.contains(anchor.getGlobalPrefix())) {
          continue;
        }

        // Determine the sources which lack the entry or have it in addition;
        // if our tree lacks the entry, take it from another source.

        ObjectId hash = treeWalk.getObjectId(referenceTree);
        boolean referenceExists = !isAbsent(hash);
        Set predecessors = null;
        Set successors = null;

        for (int treeIndex = 0; treeIndex < treeWalk.getTreeCount(); treeIndex++) {
          if (treeIndex == referenceTree) {
            continue;
          }

          HashSource source = (HashSource) Assertions.checkNotNull(othersMap.get(treeIndex));
          ObjectId otherHash = treeWalk.getObjectId(treeIndex);
          boolean otherEntryExists = !isAbsent(otherHash);
          // A remote lacking an entry we have is recorded as a predecessor, one having an entry we
          // lack as a successor, so callers can tell which side is behind.
          if (referenceExists && !otherEntryExists) {
            if (predecessors == null) {
              predecessors = new HashSet<>();
            }
            predecessors.add(source);
          } else if (!referenceExists && otherEntryExists) {
            if (successors == null) {
              successors = new HashSet<>();
            }
            successors.add(source);
          }

          // for de-delete
          if (isAbsent(hash) && !isAbsent(otherHash)) {
            hash = otherHash;
          }
        }

        Assertions.checkNotNull(hash);

        UnixPath refName = null;

        // determine category from start of path
        boolean preferred = false;
        if (anchor.getGlobalPrefix() != null) {
          preferred = true;
        } else {
          UnixPath category = path1.firstComponent();
          if (category == null) {
            log.warn("Could not extract category from '" + path1 + "'.");
            continue;
          } else if (fileCategory.equals(category)) {
            preferred = true;
            path1 = path1.requireRelativeTo(category);
          } else if (headCategory.equals(category)) {
            // "head"/notes only
          } else {
            log.warn("Unknown category path '" + category + "'.");
            continue;
          }
        }

        if (preferred) {
          UnixPath fileOnlyPath = path1.getParent();
          UnixPath reviewOnlyPath = fileOnlyPath != null ? fileOnlyPath.getParent() : null;
          UnixPath idOnlyPath = reviewOnlyPath != null ? reviewOnlyPath.getParent() : null;
          // For file reviews the three levels above the file name are the split change ID and the
          // digest parent, so what remains is the reviewed file path.
          refName = idOnlyPath;
        }

        ManifestFile file = readReviewFile(hash, local);

        String fileName = path1.getName();
        // The file name must equal the content digest; a mismatch means the blob does not match
        // its path, and the entry is skipped.
        String expectedName = ManifestFile.computeDigest(file);
        if (!Objects.equals(fileName, expectedName)) {
          log.warn("Read content has different ID for '" + path1 + "'.");
          continue;
        }

        ChangeId id = parseReviewId(path1);

        ChangeEntry entry = new ChangeEntry(id, anchor, refName, file, predecessors, successors);
        linked.put(expectedName, entry);
        for (String key : (List<String>) file.getReplaces()) {
          abbreviated.put(key, entry);
        }
      }
    } catch (IOException e) {
      throw new NorteRexException(e);
    }

    // Merge over replaces
    for (Object o : abbreviated.keySet()) {
      String replaced = (String) o;
      ChangeEntry newEntry = (ChangeEntry) abbreviated.get(replaced);

      Set<ChangeEntry> entries = new HashSet<>(linked.get(replaced));
      for (ChangeEntry oldEntry : entries) {
        if (Objects.equals(oldEntry.getChangeId(), newEntry.getChangeId())) {
          linked.remove(replaced, oldEntry);
        }
      }
    }

    // Finish off
    Collection linksOnConflict = new HashSet<>();
    Set changeKeys = linked.keySet();
    for (Object changePath : changeKeys) {
      String path = (String) changePath;
      Collection entries = linked.get(path);
      linksOnConflict.addAll(entries);
    }

    return linksOnConflict;
  }

  /**
   * Adds a new review.
   *
   * @param anchor     The commit/ref to add review to
   * @param fileName   The file name within the commit
   * @param content    The review content
   * @param properties Properties
   * @return The new review, if successful
   * @throws NorteRexException If something goes wrong
   */
  public ChangeEntry addReview(@NotNull CommitTarget anchor, @Nullable UnixPath fileName, @NotNull String content, @Nullable 
      Map properties) throws NorteRexException {
    return addReviewWithId(ChangeId.generate(), anchor, fileName, content, properties);
  }

  public ChangeEntry addReviewWithId(@NotNull ChangeId changeId, @NotNull CommitTarget anchor, @Nullable UnixPath fileName, @NotNull String content, @Nullable Map properties) throws NorteRexException
  {
    ChangeEntry entry = new ChangeEntry(changeId, anchor, fileName, ManifestFile.create(changeId, content, properties), null, null);

    GitRepositoryHandle handle = source.getContext();
    Repository repo = handle.getRepository();
    try {
      requireHead(repo);

      ManifestFile file = entry.getFile();
      ByteArrayOutputStream stream = new ByteArrayOutputStream();
      ManifestFile.write(file, stream);

      UnixPath path = pathOf(entry);
      writeReviews(Collections.singletonMap(path, stream.toByteArray()), repo, describeReview(entry, "Add"));
    } catch (IOException e) {
      throw new NorteRexException(e);
    }

    TextSource2 commit = anchor.getCommit();
    if (commit != null) {
      BranchName commitRef = commitRefFor(commit, changeId);

      try {
        // The commit-ref keeps the reviewed commit reachable and lets it be pushed along with the
        // review.
        updateRef(commitRef.refName(), ObjectIds.toObjectId(commit), handle.getRepository(), false);
      } catch (IOException ex) {
        throw new NorteRexException(ex);
      }
    }

    return entry;
  }

  /**
   * Deletes entries from review database.
   *
   * @param entries        Entries to remove
   * @param commitMessage Commit message or null for automatic message
   * @throws NorteRexException If something goes wrong
   */
  public void deleteReviews(@NotNull Collection entries, @Nullable String commitMessage)
          throws NorteRexException {
    if (entries.isEmpty()) {
      return;
    }

    GitRepositoryHandle handle = source.getContext();
    Repository repo = handle.getRepository();

    try {
      requireHead(repo);

      StringBuilder commitMessage2 = new StringBuilder();
      commitMessage2.append("Delete ");

      boolean complete = false;
      Map removals = new HashMap<>();
      for (ChangeEntry entry : (Collection<ChangeEntry>) entries) {
        UnixPath path = pathOf(entry);
        removals.put(path, null);

        if (complete) {
          continue;
        }

        // The automatic message stops growing after 256 characters and then only gains a single
        // "...".
        if (commitMessage2.length() > 256) {
          // do not produce too long commit message
          commitMessage2.append("...");
          complete = true;
          continue;
        }

        // "Delete " is 7 characters, so a longer buffer means an entry was already written and
        // needs a separator.
        if (commitMessage2.length() > 7) {
          commitMessage2.append(", ");
        }

        commitMessage2.append(describeAnchor(entry.getSource()));
        if (path != null) {
          commitMessage2.append(", ");
          commitMessage2.append(path.withoutLeadingSlash());
        }
        commitMessage2.append(": ");

        commitMessage2.append(TextUtils.truncate(entry.getFile().getContent(), 64));
      }

      writeReviews(removals, repo, commitMessage != null ? commitMessage : commitMessage2.toString());

      // Commit-refs are deleted only when the database enables pruning; otherwise they stay for
      // clients that still fetch by them.
      if (hasReviewsFile(handle)) {
        for (ChangeEntry entry : (Collection<ChangeEntry>) entries) {
          // remove the commit-ref
          CommitTarget anchor = entry.getSource();

          TextSource2 commit = anchor.getCommit();
          if (commit != null) {
            deleteRef(commitRefFor(commit, entry.getChangeId()).refName(), repo);
          }
        }
      }
    } catch (IOException e) {
      throw new NorteRexException(e);
    }
  }

  /**
   * Updates a review.
   *
   * @param entry      The entry to replace
   * @param anchor     The commit/ref to add review to
   * @param fileName   The file name within the commit
   * @param message    The review content
   * @param properties Properties
   * @param extraEntries Extra entries to delete
   * @return The new version of the review, if successful
   * @throws NorteRexException If something goes wrong
   */
  public ChangeEntry updateReview(@NotNull ChangeEntry entry, @Nullable CommitTarget anchor, @Nullable UnixPath fileName,
    @NotNull String message, @Nullable Map properties, ChangeEntry... extraEntries)
    throws NorteRexException {
    Set<ManifestFile> toCleanUp = new HashSet<>();

    ChangeId id = entry.getChangeId();
    toCleanUp.add(entry.getFile());
    for (ChangeEntry extra : extraEntries) {
      toCleanUp.add(extra.getFile());
    }

    ManifestFile file = ManifestFile.createMerged(id, message, properties, toCleanUp);

    ChangeEntry newEntry = new ChangeEntry(id,
      anchor != null ? anchor : entry.getSource(),
      fileName != null ? fileName : entry.getRef(),
      file, null, null);

    GitRepositoryHandle handle = source.getContext();
    Repository repo = handle.getRepository();

    try {
      // ensure the database is initialized
      requireHead(repo);

      Map<UnixPath, byte[]> changes = new HashMap<>();

      // delete old entry
      UnixPath oldEntryPath = pathOf(entry);
      changes.put(oldEntryPath, null);

      ByteArrayOutputStream stream = new ByteArrayOutputStream();
      ManifestFile.write(newEntry.getFile(), stream);


      // delete the extra entries
      for (ChangeEntry extraEntry : extraEntries) {
        // The entry being replaced must not also be passed as an extra entry.
        Assertions.check(entry != extraEntry);

        UnixPath extraEntryPath = pathOf(extraEntry);
        changes.put(extraEntryPath, null);
      }

      UnixPath path = pathOf(newEntry);

      changes.put(path, stream.toByteArray());

      writeReviews(changes, repo, describeReview(newEntry, "Update"));
    } catch (IOException e) {
      throw new NorteRexException(e);
    }

    if (anchor != null) {
      TextSource2 anchorCommit = anchor.getCommit();
      // A new commit-ref is written only when the anchor moves to a different commit; the ref of
      // the old commit is kept.
      if (anchorCommit != null && !Objects.equals(entry.getSource().getCommit(), anchorCommit)) {
        BranchName commitRef = commitRefFor(anchorCommit, id);

        try {
          updateRef(commitRef.refName(), ObjectIds.toObjectId(anchorCommit), handle.getRepository(), false);
        } catch (IOException ex) {
          throw new NorteRexException(ex);
        }
      }
    }

    return newEntry;
  }

  /**
   * Merges a remote review database into "our" local database.
   *
   * @param remote Remote
   * @return true if merge, false if no merge necessary
   */
  @SneakyThrows
  public boolean mergeRemote(@NotNull Describable2 remote) {
    Map<NamedItem, BranchName> remoteRefs = getRemoteReviewRefs();

    GitRepositoryHandle handle = source.getContext();
    Repository repo = handle.getRepository();

    try {
      TextSource2 ourCommitId = ObjectIds.wrapId(requireHead(repo));

      BranchName ref = remoteRefs.get(new NamedItem(remote.getDescription()));
      if (ref == null) {
        // no tracking ref for this remote
        return false;
      }

      TextSource2 theirCommitId = handle.resolve(ref);
      if (theirCommitId == null) {
        // ref does not exist yet
        return false;
      }

      NorteRexId remoteId = Assertions.checkNotNull(RemoteInfo.readNorteRexIdFromHandle(remote, handle));
      RevWalk revWalk = new RevWalk(repo);
      RevCommit ourCommit = revWalk.parseCommit(ObjectIds.toObjectId(ourCommitId));
      RevCommit theirCommit = revWalk.parseCommit(ObjectIds.toObjectId(theirCommitId));


      // setup refs if we are merged

      if (revWalk.isMergedInto(theirCommit, ourCommit)) {
        log.debug("Local review database commit " + ourCommitId + " is descendant of " + theirCommitId + ".");

        copyCommitRefs(remoteId, handle);
        if (AnyObjectId.isEqual(revWalk.parseCommit(repo.resolve("refs/meta/norterex/reviews")).getTree(),
                revWalk.parseCommit(repo.resolve(remoteRefFor(remoteId).refName())).getTree())) {
          pruneObsoleteRefs(handle);
        }
        return false;
      }


      // find merge base

      RevWalk revWalk2 = new RevWalk(repo);
      revWalk2.reset();
      revWalk2.markStart(revWalk2.lookupCommit(ourCommit));
      revWalk2.markStart(revWalk2.lookupCommit(theirCommit));
      revWalk2.setRevFilter(RevFilter.MERGE_BASE);

      List<RevCommit> mergeBases = new ArrayList<>();
      for (RevCommit commit : revWalk2) {
        mergeBases.add(commit);
      }

      if (mergeBases.isEmpty()) {
        StringBuilder msg = new StringBuilder();
        msg.append("Commit ").append(ShortSha.shortenSource(ObjectIds.wrapId(ourCommit))).append(" and ").append(ShortSha.shortenSource(ObjectIds.wrapId(theirCommit)));
        msg.append(" do not share a common history. Usually this indicates that the remote review database has been replaced (by a new database).");
        msg.append("\n\n").append("Unless your local database contains valuable review data, you will probably want to get rid of your local database using Review|Configure, then select Dispose Database and finally invoke Review|Configure again to initialize and connect to the remote database.");
        throw new NorteRexException("Could not determine merge base.", msg.toString());
      }
      if (mergeBases.size() > 1) {
        // unusual
        log.info("Multiple merge bases found: " + mergeBases);
      }

      for (RevCommit mergeBase : mergeBases) {
        // documenting assertion, unlikely to occur
        Assertions.check(!ObjectIds.wrapId(mergeBase).equals(theirCommitId));
      }


      // do merge

      TreeWalk treeWalk = new TreeWalk(repo);
      int ourTree = treeWalk.addTree(ourCommit.getTree());
      int theirTree = treeWalk.addTree(theirCommit.getTree());
      List<Integer> bases = new ArrayList<>();
      for (RevCommit base : mergeBases) {
        bases.add(treeWalk.addTree(base.getTree()));
      }

      treeWalk.setRecursive(true);

      DirCache dc = DirCache.newInCore();
      DirCacheBuilder builder = dc.builder();

      while (treeWalk.next()) {
        byte[] rawPath = treeWalk.getRawPath();

        UnixPath fullPath = UnixPath.fromString(Utf8Paths.decodeBytes(rawPath));
        UnixPath category = fullPath.firstComponent();
        if (category == null) {
          log.warn("Could not extract commit from '" + fullPath + "'.");
          continue;
        }

        ObjectId ourId = treeWalk.getObjectId(ourTree);
        ObjectId theirId = treeWalk.getObjectId(theirTree);
        ObjectId baseId = null;
        // whether all bases contain the entry, or none does
        boolean baseHasTarget = true;
        boolean baseHasNotTarget = true;
        for (Integer base : bases) {
          ObjectId compareId = treeWalk.getObjectId(base);
          if (isAbsent(compareId)) {
            baseHasTarget = false;
          } else {
            baseHasNotTarget = false;
            if (baseId == null) {
              baseId = compareId;
            } else {
              // All merge bases that contain the entry must hold the same blob; entries are named
              // by content digest, so differing blobs at one path mean a corrupt database and the
              // merge is aborted.
              checkSameFile(baseId, compareId, fullPath, "base-" + baseId);
            }
          }
        }

        // check sanity

        ObjectId selectedId = firstPresent(ourId, theirId, baseId);

        checkSameFile(selectedId, ourId, fullPath, "head");
        checkSameFile(selectedId, theirId, fullPath, "remote");
        checkSameFile(selectedId, baseId, fullPath, "base-" + baseId);

        // determine merge action

        boolean onlyTheirsShouldMerge = !isAbsent(theirId) && baseHasNotTarget;
        boolean alreadyDeletedInOurs = baseHasTarget && isAbsent(theirId);
        boolean existsInOurs = !isAbsent(ourId);

        // An entry is kept when only the remote added it (no base had it), or when ours still has
        // it and it was not removed on the remote after all bases had it; for example, base
        // present, ours present, theirs absent drops the entry as deleted remotely.
        if (onlyTheirsShouldMerge || (existsInOurs && !alreadyDeletedInOurs)) {
          DirCacheEntry entry = new DirCacheEntry(rawPath);
          entry.setFileMode(FileMode.REGULAR_FILE);
          entry.setObjectId(selectedId);
          builder.add(entry);
        }
      }

      // create tree

      builder.finish();
      ObjectInserter inserter = repo.newObjectInserter();
      ObjectId newTree = dc.writeTree(inserter);
      inserter.flush();

      commitTree("refs/meta/norterex/reviews", Arrays.asList(ourCommit, theirCommit), newTree, "Merge " + ShortSha.shortenSource(ObjectIds.wrapId(theirCommit)), repo, true);

      copyCommitRefs(remoteId, handle);
      pruneObsoleteRefs(handle);

      return true;
    } catch (IOException ex) {
      throw new NorteRexException(ex);
    }
  }

  /**
   * Pushes reviews to a remote.
   *
   * @param remote       Remote to push to
   * @param initialize   Whether to initialize remote if necessary
   * @param commitChecker How to decide if a commit is local
   * @param options      Options
   * @return Whether reviews have been pushed
   * @throws NorteRexException If something goes wrong
   */
  public boolean pushReviews(@NotNull Describable2 remote, boolean initialize,
                             @Nullable LocalCommitChecker commitChecker, @NotNull CommandListener options) throws NorteRexException {

    CommandListener facadeOptions = ProcessHandler.wrap(RemoteMessageLogger.wrap(options));

    if (commitChecker == null) {
      commitChecker = LocalCommitChecker.DEFAULT;
    }

    if (initialize) {
      try {
        if (false) {
          // configureRemote() may throw NorteRexException without declaring it
          throw (NorteRexException) null;
        }
        configureRemote(remote, source, options);
      } catch (NorteRexException ex) {
        // ok, not yet initialized, will do so when pushing
        log.info("No remote database detected.");
      }
    }

    NamedItem remoteInfo = new NamedItem(remote.getDescription());
    Map<NamedItem, BranchName> refs = getRemoteReviewRefs();
    BranchName remoteRef1 = refs.get(new NamedItem(remote.getDescription()));

    GitRepositoryHandle handle = source.getContext();
    // detect disconnected database
    if (initialize && remoteRef1 != null && !Objects.equals(handle.resolve(remoteRef1),
            handle.resolve(REVIEWS_REF))) {
      throw new NorteRexException("Remote '" + remote.getDescription() + "' is already initialized.", "The remote already contains a review database which is different from your local database. You can't have two different review databases in the same repository.\n\nUnless your local database contains valuable review data, you will probably want to get rid of your local database using Review|Configure, then select Dispose Database and finally invoke Review|Configure again to initialize and connect to the remote database.");
    }

    // Without a tracking ref and without initializing there is nothing to push to, unless the
    // debug force option is on.
    if (!forcePushToRemote && remoteRef1 == null && !initialize) {
      // no tracking ref and not initializing
      return false;
    }

    NorteRexId configId = RemoteInfo.getOrCreateNorteRexId(remoteInfo, source.getContext());

    if (initialize) {
      addRefspecs(remoteInfo, handle);
    }

    TextSource2 remoteBaseCommit = null;
    final BranchName remoteRef;
    if (remoteRef1 == null) {
      // no tracking ref yet
      remoteRef = remoteRefFor(configId);
    } else {
      remoteRef = remoteRef1;

      // The push is allowed only after the remote head has been merged into ours, so
      // updateFromRemote starts from a head that already contains the remote state.
      checkMergedBeforePush(remoteRef);
      remoteBaseCommit = handle.requireResolve(remoteRef);
    }

    // merge the local changes into the tracking ref
    if (!updateFromRemote(remoteRef, remoteInfo, commitChecker)) {
      // either up-to-date, or not merged
      return false;
    }

    // now try to push latest commits

    String remoteRefName = remoteRef.refName();
    CgRefSpec pushSpec = CgRefSpec.of(remoteRefName, REVIEWS_REF.refName(), false);
    // tryExecute returns true on failure; the first attempt may be forced only when the debug
    // property forcePushToRemote is set, the retry after fetching and merging never is.
    if (source.tryExecute(remote, Collections.singletonList(pushSpec), forcePushToRemote, facadeOptions, ProgressMonitor.NO_OP)) {
      // push failed: fetch and merge the remote database, then retry
      pushRefspecs(remote, remoteRef, configId, source, facadeOptions);
      mergeRemote(remote);
      updateFromRemote(remoteRef, remoteInfo, commitChecker);

      if (source.tryExecute(remote, Collections.singletonList(pushSpec), false, facadeOptions, ProgressMonitor.NO_OP)) {
        // still failed. reset, actual push failure, report
        pseudoMergeHead(remoteRef);
        throw new NorteRexException("Fast-forward push from local " + remoteRef.refName() + " to remote " + REVIEWS_REF.refName() + " failed.");
      }
    }

    // record the pushed state in the database head
    pseudoMergeHead(remoteRef);

    BlockSplit commitRefs;
    // The diff runs from the tracking ref before this push to after it; a null base means the
    // remote had no database, so every entry counts as new.
    commitRefs = diffReviews(remoteBaseCommit, handle.requireResolve(remoteRef), handle, hasReviewsFile(handle));

    List<CgRefSpec> refSpecs = buildRefUpdates((Set) commitRefs.getFirst(), (Set) commitRefs.getSecond());

    // update/delete all changed commit-refs
    if (refSpecs.size() > 0
            && source.tryExecute(remote, refSpecs, false, facadeOptions, ProgressMonitor.NO_OP)) {

      // retry one by one to find the failing refs
      List<CgRefSpec> failedUpdates = new ArrayList<>();
      for (CgRefSpec pushRefSpec : refSpecs) {
        if (source.tryExecute(remote, Collections.singletonList(pushRefSpec), false, facadeOptions, ProgressMonitor.NO_OP)) {
          failedUpdates.add(pushRefSpec);
        }
      }

      throw new NorteRexException("Could not push " + failedUpdates.size() + " " + "refs/meta/norterex/commits/" + "-refs.", "These commits will not be accessible by others. To repair, fix the failure reason and push these refs manually.");
    }

    // prune
    CgRefSpec prune = commitsRefSpec(configId);
    // The commits refspec is executed with pruning enabled, so local copies of remote commit-refs
    // that the remote no longer has are removed before local pruning.
    source.execute(remote, Collections.singletonList(prune), true, true, facadeOptions, ProgressMonitor.NO_OP);

    pruneObsoleteRefs(handle);

    return true;
  }

  /**
   * Returns the currently known review refs.
   *
   * @return The refs by remote
   */
  @NotNull
  private Map getRemoteReviewRefs() {
    GitRepositoryHandle handle = source.getContext();

    RemoteInfo projects = RemoteInfo.fromHandle(handle, source.getSettings());
    Repository repo = handle.getRepository();
    Map result = new HashMap<>();
    for (String refName : repo.getAllRefs().keySet()) {
      if (!refName.startsWith("refs/meta/norterex/remotes/")) {
        continue;
      }

      String locator = refName.substring("refs/meta/norterex/remotes/".length());
      if (!locator.endsWith("/reviews")) {
        continue;
      }

      // Removes "/reviews" from the end: for "<id>/reviews" the length minus 7 minus 1 leaves
      // "<id>".
      String configId = locator.substring(0, locator.length() - "reviews".length() - 1);
      RemoteRef project = projects.findRemoteByNorteRexId(configId);
      if (project == null) {
        log.warn("No remote found for remote ref " + refName);
        continue;
      }

      result.put(new NamedItem(project.getDescription()), BranchName.of(refName));
    }

    return result;
  }

  /**
   * Merges our head into the remote tracking branch.
   *
   * @param branch         Remote tracking branch to update
   * @param remote         Remote
   * @param commitChecker  How to decide if a commit is local
   * @return true if successful, false if nothing to do
   */
  @SneakyThrows
  private boolean updateFromRemote(@NotNull BranchName branch, @NotNull NamedItem remote,
                                   @NotNull LocalCommitChecker commitChecker) {
    GitRepositoryHandle handle = source.getContext();
    Repository repo = handle.getRepository();

    Map removals = new HashMap<>();
    try {
      TextSource2 ourStart = ObjectIds.wrapId(requireHead(repo));

      TextSource2 theirStart = handle.resolve(branch);
      if (theirStart == null) {
        // is null if remote ref does not exist yet
        log.info("Creating remote ref '" + branch + "' from HEAD.");
        updateRef(branch.refName(), ObjectIds.toObjectId(ourStart), repo, false);
        return true;
      }

      RevWalk revWalk = new RevWalk(repo);
      RevCommit ourCommit = revWalk.parseCommit(ObjectIds.toObjectId(ourStart));
      RevCommit theirCommit = revWalk.parseCommit(ObjectIds.toObjectId(theirStart));

      if (revWalk.isMergedInto(ourCommit, theirCommit)) {
        // do nothing, already up-to-date
        log.debug("Local review database commit " + ourStart + " is ancestor of " + theirStart + ".");
        return false;
      }

      TreeWalk tw = new TreeWalk(repo);
      tw.addTree(ourCommit.getTree());
      tw.addTree(theirCommit.getTree());

      tw.setRecursive(true);

      // preprocess merge

      Set localCommitRefs = new HashSet<>();
      Set<TextSource2> localCommits = new HashSet<>();
      while (tw.next()) {
        UnixPath fullPath = UnixPath.fromString(Utf8Paths.decodeBytes(tw.getRawPath()));
        if (isSystemPath(fullPath)) {
          continue;
        }

        ObjectId ourId = tw.getObjectId(0);

        if (isAbsent(tw.getObjectId(1))) {
          // only in our tree, so must exist there
          Assertions.check(!isAbsent(ourId));

          BlockSplit anchorPair = parseAnchor(fullPath);
          CommitTarget anchor = anchorPair != null ? (CommitTarget) anchorPair.getSecond() : null;

          TextSource2 c = anchor != null ? anchor.getCommit() : null;
          if (c != null) {
            localCommits.add(c);
          }
        } else {
          ChangeId noteId = parseReviewId(fullPath);
          localCommitRefs.add(noteId);
        }
      }

      // Reachability is computed only when some note exists solely in the local tree; otherwise no
      // commit needs the local check and the walk is skipped.
      Set localCommits2 = localCommits.size() > 0 ? readCommitsReachable(remote, localCommits, handle) : Collections.emptySet();

      // repeat the passes, since a note anchored at another note is only kept once that note has been kept

      DirCache dc = DirCache.newInCore();
      DirCacheBuilder builder = dc.builder();

      Set processedDeletions = new HashSet<>();
      Set allProcessed = new HashSet<>();
      // The loop repeats while the previous pass kept at least one new note, so a note anchored at
      // another note is copied only after that note was kept; paths already handled are skipped
      // through allProcessed, which makes the loop end once a pass adds nothing.
      for (boolean firstPass = true; firstPass; ) {
        firstPass = false;

        tw = new TreeWalk(repo);
        tw.addTree(ourCommit.getTree());
        tw.addTree(theirCommit.getTree());

        tw.setRecursive(true);

        while (tw.next()) {
          byte[] rawPath = tw.getRawPath();

          UnixPath fullPath = UnixPath.fromString(Utf8Paths.decodeBytes(rawPath));
          if (allProcessed.contains(fullPath)) {
            continue;
          }
          ObjectId ourId = tw.getObjectId(0);

          if (!isSystemPath(fullPath)) {
            BlockSplit anchorPair = parseAnchor(fullPath);
            if (anchorPair == null) {
              continue;
            }

            ChangeId noteId = parseReviewId(fullPath);
            CommitTarget anchor = (CommitTarget) anchorPair.getSecond();
            ObjectId ourId2 = tw.getObjectId(1);
            TextSource2 c = anchor.getCommit();

            // A note that the tracking tree lacks, that was not already present on both sides, and
            // whose anchor commit counts as local is held back, so reviews of unpushed commits
            // never reach the remote before their commits do.
            if (isAbsent(ourId2) && !localCommitRefs.contains(noteId) && c != null && commitChecker.isLocalCommit(c, localCommits2)) {
              // note on a local commit, not pushed
              log.debug("Skipping local note '" + fullPath + "'.");
              continue;
            }

            if (!isAbsent(ourId)) {
              checkSameFile(ourId, ourId2, fullPath, "head");
            }

            ChangeId referenceId = anchor.getNoteId();
            if (referenceId != null && !processedDeletions.contains(referenceId)) {
              // anchored at a note which has not been kept (yet)
              continue;
            }

            // Recording the kept note's ID unblocks notes anchored at it, and setting firstPass
            // forces another pass so those dependants get a chance in the same update.
            processedDeletions.add(noteId);
            firstPass = true;
          }

          allProcessed.add(fullPath);

          if (isAbsent(ourId)) {
            continue;
          }

          DirCacheEntry dce = new DirCacheEntry(rawPath);
          dce.setFileMode(FileMode.REGULAR_FILE);
          dce.setObjectId(ourId);
          builder.add(dce);
        }
      }

      builder.finish();
      ObjectInserter inserter = repo.newObjectInserter();
      ObjectId newTree = dc.writeTree(inserter);
      inserter.flush();

      // An equal tree means every local entry is already in the tracking ref (or was held back as
      // local), so no commit is created and the push is skipped.
      if (newTree.equals(theirCommit.getTree().getId())) {
        // do nothing, already up-to-date *with entries*
        log.debug("Remote head " + theirStart + " has not changed.");
        return false;
      }

      // commit the merged tree onto the tracking ref

      commitTree(branch.refName(), Arrays.<AnyObjectId>asList(theirCommit),
              newTree, "Update " + ShortSha.shortenSource(ObjectIds.wrapId(theirCommit)) + " " + "from HEAD.", repo, false);
      return true;
    } catch (IOException ex) {
      throw new NorteRexException(ex);
    }
  }

  /**
   * Commits current head with the tracking ref as second parent. Used after a fast-forward push.
   *
   * @param tracking Remote tracking ref to adjust
   */
  @SneakyThrows
  private void pseudoMergeHead(@NotNull BranchName tracking) {
    GitRepositoryHandle handle = source.getContext();
    Repository repo = handle.getRepository();

    try {
      TextSource2 ourStart = ObjectIds.wrapId(requireHead(repo));
      TextSource2 remoteStart = handle.requireResolve(tracking);

      RevWalk revWalk = new RevWalk(repo);
      RevCommit ourCommit = revWalk.parseCommit(ObjectIds.toObjectId(ourStart));
      RevCommit remoteCommit = revWalk.parseCommit(ObjectIds.toObjectId(remoteStart));
      commitTree("refs/meta/norterex/reviews", Arrays.<AnyObjectId>asList(ourCommit, remoteCommit), ourCommit.getTree(), "Pseudo-merge HEAD from '" + tracking.getTitle() + "'", repo, true);
    } catch (IOException ex) {
      throw new NorteRexException(ex);
    }
  }

  /**
   * Ensures that local review database/head includes remote review database/head.
   *
   * @param remoteRef Tracking ref of remote
   */
  @SneakyThrows
  private void checkMergedBeforePush(@NotNull BranchName remoteRef) {
    GitRepositoryHandle handle = source.getContext();
    Repository repo = handle.getRepository();

    try {
      TextSource2 remoteCommitId1 = handle.requireResolve(remoteRef);
      TextSource2 localCommitId1 = ObjectIds.wrapId(requireHead(repo));

      RevWalk revWalk = new RevWalk(repo);
      RevCommit localCommit = revWalk.parseCommit(ObjectIds.toObjectId(localCommitId1));

      RevCommit remoteCommit = revWalk.parseCommit(ObjectIds.toObjectId(remoteCommitId1));
      if (!revWalk.isMergedInto(remoteCommit, localCommit)) {
        throw new NorteRexException("Remote '" + remoteRef.getTitle() + "' must be merged into head before pushing.");
      }
    } catch (IOException ex) {
      throw new NorteRexException(ex);
    }
  }

  /**
   * Checks whether pruning of commit-refs is enabled in the database.
   *
   * @param handle Handle
   * @return true if enabled
   */
  @SneakyThrows
  private static boolean hasReviewsFile(GitRepositoryHandle handle) {
    Repository repo = handle.getRepository();
    try {
      ObjectId dbHeadId = requireHead(repo);
      RevWalk revWalk = new RevWalk(repo);
      RevCommit dbHead = revWalk.parseCommit(dbHeadId);

      RevTree tree = dbHead.getTree();
      // The database counts as pruning-enabled exactly when options/prune-commit-refs exists in
      // its head tree.
      TreeWalk tw = TreeWalk.forPath(repo, pruneCommitRefsPath.withoutLeadingSlash(), tree);
      TreeWalk treeWalk = tw;
      return treeWalk != null;
    } catch (IOException ex) {
      throw new NorteRexException(ex);
    }
  }

  /**
   * Copies the remote's commit-refs which do not exist locally.
   *
   * @param configId Config ID of remote
   * @param handle   Handle
   */
  @SneakyThrows
  private static void copyCommitRefs(@NotNull NorteRexId configId, @NotNull GitRepositoryHandle handle) {
    try {
      Repository repo = handle.getRepository();
      Map<String, Ref> refs = repo.getAllRefs();

      String s = remoteCommitsPrefix(configId);
      for (String referenceName : refs.keySet()) {
        if (!referenceName.startsWith(s)) {
          continue;
        }

        String remoteUuid = referenceName.substring(s.length());
        String[] components = remoteUuid.split("/");
        // Only refs of the exact form <aa>/<rest>/<bb>/<rest> below the remote prefix are
        // commit-refs; anything else under it is ignored.
        if (components.length != 4) {
          continue;
        }

        String copyHeadName = "refs/meta/norterex/commits/" + remoteUuid;
        Ref ref = refs.get(referenceName);
        ObjectId headId = ref.getObjectId();
        // Existing local commit-refs are never overwritten by the remote copy.
        if (!refs.containsKey(copyHeadName)) {
          // never overwrite a ref
          log.info("Copying new commit-ref '" + copyHeadName + "', pointing to " + headId.getName());
          updateRef(copyHeadName, headId, repo, false);
        }
      }
    } catch (IOException ex) {
      throw new NorteRexException(ex);
    }
  }

  /**
   * Removes the local commit-refs which none of the remotes has, if all remotes are merged.
   *
   * @param handle Handle
   */
  @SneakyThrows
  private static void pruneObsoleteRefs(@NotNull GitRepositoryHandle handle) {
    try {
      Repository repo = handle.getRepository();

      // find reachable commits

      RevWalk revWalk = new RevWalk(repo);
      RevCommit dbHead = revWalk.parseCommit(repo.resolve("refs/meta/norterex/reviews"));
      RevTree dbTree = dbHead.getTree();

      Map<String, Ref> refs = repo.getAllRefs();
      Set reachableCommits = new HashSet<>();
      for (String referenceName : refs.keySet()) {
        if (!referenceName.startsWith("refs/meta/norterex/remotes/")) {
          continue;
        }

        String references = referenceName.substring("refs/meta/norterex/remotes/".length());
        String[] components = references.split("/");
        // Refs other than "<id>/reviews" are collected as commit keys when they have the six-part
        // commits form and are otherwise skipped.
        if (components.length != 2 || !"reviews".equals(components[1])) {
          if (components.length == 6 && "commits".equals(components[1])) {
            // Remote commit-refs have the form remotes/<id>/commits/<aa>/<rest>/<bb>/<rest>;
            // joining the halves gives "<commit>/<change id>", the same key built from local refs
            // below.
            reachableCommits.add(components[2] + components[3] + "/" + components[4] + components[5]);
          }

          continue;
        }

        ObjectId headId = repo.resolve(referenceName);
        RevCommit headCommit = revWalk.parseCommit(headId);
        RevTree headTree = headCommit.getTree();

        // Pruning runs only when every remote's tracking tree equals the database tree; one
        // unmerged remote makes the method return without deleting anything.
        if (!AnyObjectId.isEqual(dbTree, headTree)) {
          // not all remotes have been merged, skip pruning for now
          log.info("Skipping pruning of refs as current tree is not equal to tree of '" + referenceName + "'.");
          return;
        }
      }

      // prune commit-refs which no remote has

      log.info("Pruning obsolete commit-refs.");

      Set<String> c = new HashSet<>(refs.keySet());
      for (String refName : c) {
        if (refName.startsWith("refs/meta/norterex/commits/")) {
          String reference = refName.substring("refs/meta/norterex/commits/".length());
          String[] components = reference.split("/");
          if (components.length == 4) {
            // A local commit-ref survives only if some remote holds the same commit and change ID
            // under its commits namespace.
            if (!reachableCommits.contains(components[0] + components[1] + "/" + components[2] + components[3])) {
              // obsolete, delete local ref

              log.info("  pruning '" + refName + "'");
              deleteRef(refName, repo);
            }
          }
        }
      }
    } catch (IOException ex) {
      throw new NorteRexException(ex);
    }
  }

  /**
   * Updates a remote in the local config to fetch the review database and the commit-refs.
   *
   * @param remote The remote
   * @param handle Handle
   */
  @SneakyThrows
  private static void addRefspecs(@NotNull Describable2 remote, @NotNull GitRepositoryHandle handle) {
    NorteRexId id = RemoteInfo.readNorteRexIdFromHandle(remote, handle);
    if (id == null) {
      throw new NorteRexException("Remote '" + remote + "' has no configId yet.");
    }

    try {
    // prepare to add the refspec

      BranchName remoteRef = remoteRefFor(id);
      String remoteRefName = remoteRef.refName();

      StoredConfig config = handle.getConfig();
      RemoteConfig remoteConfig = new RemoteConfig(config, remote.getDescription());

      boolean hasRefspec = false;
      boolean hasCommitsRefspec = false;
      for (RefSpec refSpec : remoteConfig.getFetchRefSpecs()) {
        // An existing refspec with the right source but another destination is an error rather
        // than being replaced.
        if (refSpec.getSource().equals("refs/meta/norterex/reviews")) {
          if (!refSpec.getDestination().equals(remoteRefName)) {
            throw new NorteRexException("Refspec '" + refSpec + "' is already present, " + "but does not fetch to the correct destination.");
          }

          hasRefspec = true;
        } else if (refSpec.getSource().equals("refs/meta/norterex/commits/")) {
          if (!refSpec.getDestination().equals("refs/meta/norterex/commits/")) {
            throw new NorteRexException("Refspec '" + refSpec + "' is already present, " + "but does not fetch to the correct destination.");
          }

          hasCommitsRefspec = true;
        }
      }

      if (hasRefspec && hasCommitsRefspec) {
        // already has both
        return;
      }

      if (!hasRefspec) {
        remoteConfig.addFetchRefSpec(refSpecFor(remoteRef).toRefSpec());
      }

      if (!hasCommitsRefspec) {
        remoteConfig.addFetchRefSpec(commitsRefSpec(id).toRefSpec());
      }

      remoteConfig.update(config);
      config.save();
    } catch (URISyntaxException | IOException ex) {
      throw new NorteRexException(ex);
    }
  }

  /**
   * Transfers the review database and the commit-refs of a remote.
   *
   * @param remote     Remote
   * @param remoteRef        Remote head
   * @param configId        Remote id
   * @param source     Operations
   * @param options    Branch options
   */
  private static void pushRefspecs(@NotNull Describable2 remote, @NotNull BranchName remoteRef, @NotNull NorteRexId configId, @NotNull RepoOperations source, @NotNull CommandListener options) {
    CommandListener facadeOptions = ProcessHandler.wrap(RemoteMessageLogger.wrap(options));
    List refSpecs = new ArrayList<>();

    refSpecs.add(refSpecFor(remoteRef));
    refSpecs.add(commitsRefSpec(configId));

    // Fetching both refspecs updates the tracking ref and the remote's commit-refs.
    source.execute(remote, refSpecs, true, true, facadeOptions, ProgressMonitor.NO_OP);
  }

  /**
   * Diff working branches to decide what to push.
   *
   * @param basePoint Commit of old remote before push. May be null, which means the remote does not exist yet
   * @param newPoint  Commit of new remote
   * @param source    Handle
   * @param fullRepo Whether commit-refs of removed reviews are deleted
   * @return The commit-refs to push (first) and the commit-refs to delete (second)
   */
  @SneakyThrows
  private static BlockSplit diffReviews(@Nullable TextSource2 basePoint, @NotNull TextSource2 newPoint, @NotNull GitRepositoryHandle source, boolean fullRepo) {
    Map allRefs = source.getRepository().getAllRefs();
    Repository handle = source.getRepository();
    Set refsToFetch = new HashSet<>();
    Set refsToCreate = new HashSet<>();
    try {
      RevWalk revWalk2 = new RevWalk(handle);

      TreeWalk treeWalk = new TreeWalk(handle);
      treeWalk.setRecursive(true);

      if (basePoint != null) {
        treeWalk.addTree(revWalk2.parseCommit(ObjectIds.toObjectId(basePoint)).getTree());
      }
      int newTree = treeWalk.addTree(revWalk2.parseCommit(ObjectIds.toObjectId(newPoint)).getTree());

      while (treeWalk.next()) {
        // only changed entries

        ObjectId oldId = basePoint != null ? treeWalk.getObjectId(0) : null;
        ObjectId newId = treeWalk.getObjectId(newTree);
        // Without a base only one tree is added at index 0, so newTree == 0 marks every entry as
        // changed; with a base, only entries whose blob differs pass.
        if (newTree == 0 || !Objects.equals(oldId, newId)) {
          UnixPath path = UnixPath.fromString(Utf8Paths.decodeBytes(treeWalk.getRawPath()));
          if (isSystemPath(path)) {
            continue;
          }

          BlockSplit pair = parseAnchor(path);

          if (pair == null) {
            continue;
          }

          CommitTarget target = (CommitTarget) pair.getSecond();
          TextSource2 anchor = target.getCommit();
          if (anchor == null) {
            continue;
          }

          ChangeId changeId = parseReviewId(path);
          BranchName tagName = commitRefFor(anchor, changeId);

          // A vanished entry schedules deletion of its commit-ref only when pruning is enabled in
          // the database; otherwise such a ref is left on the remote.
          if (isAbsent(newId) && fullRepo) {
            refsToCreate.add(tagName);
            continue;
          }

          if (allRefs.containsKey(tagName.refName())) {
            refsToFetch.add(tagName);
          }
        }
      }
    } catch (IOException ex) {
      throw new NorteRexException(ex);
    }

    // A ref still backed by a changed or added entry in the new tree is pushed, not deleted, even
    // if another entry of the same review was removed.
    refsToCreate.removeAll(refsToFetch);

    return new BlockSplit(refsToFetch, refsToCreate);
  }

  private static List buildRefUpdates(@NotNull Set fetched, @NotNull Set created) {
    List retVal = new ArrayList<>();
    // Both lists are sorted by name so the refspecs are pushed in a stable order.
    for (BranchName referenceName : (List<BranchName>) CollectionUtils.sortedCopy(fetched, FullNameComparator.INSTANCE)) {
      retVal.add(CgRefSpec.of(referenceName.refName(), referenceName.refName(), false));
    }
    for (BranchName referenceName : (List<BranchName>) CollectionUtils.sortedCopy(created, FullNameComparator.INSTANCE)) {
      // An empty source in the refspec deletes the destination ref on the remote.
      retVal.add(CgRefSpec.of("", referenceName.refName(), false));
    }

    return retVal;
  }

  /**
   * Parses a change ID.
   *
   * @param path The path
   * @return The ID
   * @throws IOException If the ID is invalid
   */
  @NotNull
  private static ChangeId parseReviewId(@NotNull UnixPath path) throws IOException {
    UnixPath firstPath = path.getParent();
    UnixPath secondPath = firstPath != null ? firstPath.getParent() : null;
    if (firstPath == null || secondPath == null) {
      throw new IOException("Invalid ID in path '" + path + "'.");
    }

    // The two directories above the file name hold the split change ID, for example "ab" and
    // "cdef..." give "abcdef...".
    String uuid = secondPath.getName() + firstPath.getName();
    ChangeId id = ChangeId.parse(uuid);
    if (id == null) {
      throw new IOException("Invalid ID '" + uuid + "'.");
    }

    return id;
  }

  /**
   * Reads entry from blob.
   *
   * @param hash Hash
   * @param repo Repo
   * @return The Entry
   */
  private static ManifestFile readReviewFile(@NotNull ObjectId hash, @NotNull Repository repo) throws IOException {
    try (ObjectStream stream = repo.open(hash).openStream()) {
      return ManifestFile.read(stream);
    }
  }

  private static String describeAnchor(@NotNull CommitTarget anchor) {
    TextSource2 commit = anchor.getCommit();
    BranchName ref = anchor.getRef();
    ChangeId noteId = anchor.getNoteId();
    String globalPrefix = anchor.getGlobalPrefix();

    if (commit != null) {
      return ShortSha.shortenSource(commit);
    } else if (ref != null) {
      return ref.getTitle();
    } else if (noteId != null) {
      return noteId.getKey();
    } else {
      return Assertions.checkNotNull(globalPrefix);
    }
  }

  private static boolean isSystemPath(UnixPath path) {
    UnixPath parent = path.getParent();
    // Files at the root such as README and UUID, and files in options, are database metadata and
    // never reviews.
    return UnixPath.ROOT.equals(parent) || optionsPath.equals(parent);
  }

  private static String describeReview(@NotNull ChangeEntry entry, @NotNull String action) {
    CommitTarget anchor = entry.getSource();
    UnixPath fileName = entry.getRef();

    StringBuilder buf = new StringBuilder();
    buf.append(action).append(" ").append(describeAnchor(anchor));
    if (fileName != null) {
      buf.append(", ").append(fileName.withoutLeadingSlash());
    }
    buf.append(": ").append(TextUtils.truncate(entry.getFile().getContent(), 64));

    return buf.toString();
  }

  /**
   * Returns the refspec from refs/meta/norterex/reviews to the remote's tracking ref.
   *
   * @param remoteRef The tracking ref
   * @return The refspec
   */
  private static CgRefSpec refSpecFor(@NotNull BranchName remoteRef) {
    return CgRefSpec.of(REVIEWS_REF.refName(), remoteRef.refName(), true);
  }

  private static CgRefSpec commitsRefSpec(@NotNull NorteRexId configId) {
    try {
      if (false) {
        // CgRefSpec.of() may throw NorteRexException without declaring it
        throw (NorteRexException) null;
      }
      return CgRefSpec.of("refs/meta/norterex/commits/*", remoteCommitsPrefix(configId) + "*", true);
    } catch (NorteRexException e) {
      throw new AppException(e);
    }
  }

  private static String remoteCommitsPrefix(NorteRexId configId) {
    return "refs/meta/norterex/remotes/" + configId.toString() + "/" + "commits" + "/";
  }

  private static void commitTree(String target, List extraParents, ObjectId objectId, String message, Repository local, boolean useReflog) throws IOException
  {
    ObjectInserter inserter = local.newObjectInserter();
    CommitBuilder builder = new CommitBuilder();
    for (AnyObjectId parent : (List<AnyObjectId>) extraParents) {
      builder.addParentId(parent);
    }

    PersonIdent identity = new PersonIdent(local);
    builder.setAuthor(identity);
    builder.setCommitter(identity);
    builder.setMessage(message);
    builder.setTreeId(objectId);

    ObjectId newCommit = inserter.insert(builder);
    inserter.flush();

    updateRef(target, newCommit, local, useReflog);
  }

  private static void checkSameFile(@NotNull ObjectId baseId, @Nullable ObjectId branchId,
                                    @NotNull UnixPath filePath, @NotNull String branchName)
          throws NorteRexException {
    // An absent side is compatible with any blob; only two present blobs that differ are a
    // conflict.
    if (isAbsent(branchId)) {
      // does not exist, nothing to check
      return;
    }

    if (!Objects.equals(baseId, branchId)) {
      throw new NorteRexException("File '" + filePath + "' is different in '" + branchName + "' tree.");
    }
  }

  @NotNull
  private static ObjectId firstPresent(ObjectId... objectIds) {
    for (ObjectId id : objectIds) {
      if (!isAbsent(id)) {
        return id;
      }
    }

    // Every caller guarantees at least one present ID, so reaching this line is a programming
    // error.
    throw new AppException();
  }

  private static boolean isAbsent(@Nullable ObjectId objectId) {
    // TreeWalk reports the all-zero ID for trees lacking the entry, so zero and null both mean the
    // entry is missing.
    return objectId == null || ObjectId.zeroId().equals(objectId);
  }

  private static void updateRef(@NotNull String refPath, @NotNull ObjectId newHead, @NotNull Repository local, boolean useReflog) throws IOException {
    RefUpdate ru = local.updateRef(refPath);
    ru.setNewObjectId(newHead);
    // Forced so the ref can move to any commit, including a non-descendant, and be created when
    // missing.
    ru.setForceUpdate(true);
    ru.update();
    if (useReflog) {
      // Writes a reflog line for the database head so its history of updates can be followed.
      new ReflogWriter((RefDirectory) local.getRefDatabase(), true).log(ru, "", false);
    }

    // verify that the ref has been written
    if (!Objects.equals(newHead, local.resolve(refPath))) {
      throw new IOException("Failed writing " + refPath);
    }
  }

  private static void deleteRef(@NotNull String referencePath, @NotNull Repository local) throws IOException {
    RefUpdate ru = local.updateRef(referencePath);
    ru.setForceUpdate(true);
    ru.delete();
  }

  private static UnixPath pathOf(@NotNull ChangeEntry entry) {
    ManifestFile file = entry.getFile();
    String content = ManifestFile.computeDigest(file);

    UnixPath path = null;

    CommitTarget anchor = entry.getSource();
    TextSource2 commit = anchor.getCommit();
    BranchName tagName = anchor.getRef();
    ChangeId changeId = anchor.getNoteId();
    String globalPrefix = anchor.getGlobalPrefix();

    if (tagName != null) {
      Assertions.check(commit != null);
      // Ref anchors also carry their commit, so the path is ref/<ref name with spaces>/<aa>/<rest
      // of sha>; the commit is required here.
      path = UnixPath.resolve(UnixPath.resolve(refPath, refToPathSegment(tagName)),
              encodePath(Assertions.checkNotNull(commit).getValue()));
    } else if (commit != null) {
      path = UnixPath.resolve(commitPath, encodePath(commit.getValue()));
    } else if (changeId != null) {
      path = UnixPath.resolve(notePath, encodePath(changeId.getKey()));
    } else {
      path = UnixPath.resolve(globalPath, Assertions.checkNotNull(globalPrefix));
    }

    UnixPath referencePath = entry.getRef();
    UnixPath referenceCategory;
    // Global entries place the optional file directly under the prefix without a category; others
    // use "f" for file reviews and "h" for reviews of the whole commit, which collectReviews and
    // parseAnchor reverse.
    if (globalPrefix != null) {
      referencePath = UnixPath.join(path, referencePath != null ? referencePath : UnixPath.ROOT);
    } else if (referencePath != null) {
      referenceCategory = UnixPath.join(path, fileCategory);
      referencePath = UnixPath.join(referenceCategory, referencePath);
    } else {
      referencePath = UnixPath.join(path, headCategory);
    }

    // append the change ID, split after two characters, and the content digest
    String changeKey = entry.getChangeId().getKey();
    // The change ID is split after two characters, matching parseReviewId, which joins the last
    // two parent directory names back into the ID.
    UnixPath idPath = UnixPath.resolve(UnixPath.fromString(changeKey.substring(0, 2)), changeKey.substring(2));

    // The final component is the content digest, so changing a review's content moves it to a new
    // path; collectReviews rejects files whose name does not match their digest.
    return UnixPath.resolve(UnixPath.join(referencePath, idPath), content);
  }

  /**
   * Splits a SHA after its first two characters.
   *
   * @param sha Sha
   * @return Path with 1 slash
   */
  @NotNull
  private static String encodePath(@NotNull String sha) {
    // At least three characters are needed so both halves are non-empty.
    Assertions.check(sha.length() > 2);
    return UnixPath.resolve(UnixPath.fromString(sha.substring(0, 2)), sha.substring(2)).withoutLeadingSlash();
  }

  /**
   * Replaces / with whitespace.
   *
   * @param ref The ref
   * @return Ref name without refs/
   */
  private static String refToPathSegment(@NotNull BranchName ref) {
    String name = ref.refName();
    Assertions.check(name.startsWith("refs/"));
    // Slashes become spaces so a full ref name fits in one path component; parseAnchor turns
    // spaces back into slashes and adds "refs/" again.
    return name.substring("refs/".length()).replace('/', (char) 32);
  }

  @SneakyThrows
  private static ObjectId requireHead(Repository repo) {
    ObjectId objectId = repo.resolve("refs/meta/norterex/reviews");
    if (objectId == null) {
      throw new NorteRexException("Not initialized yet.");
    }
    return objectId;
  }

  /**
   * Writes the changes (null content deletes) and commits them to the database ref.
   *
   * @param changes Changes
   * @param repo   Repo
   * @param commitMessage     Commit msg
   */
  @SneakyThrows
  private static void writeReviews(@NotNull Map changes, @NotNull Repository repo, @NotNull String commitMessage) {
    try {
      ObjectInserter inserter = repo.newObjectInserter();

      // insert the blobs

      Map currentChanges = new HashMap<>();
      Set<UnixPath> refs = changes.keySet();
      // Paths are sorted before insertion so the changes are applied in a stable order.
      for (UnixPath referenceName : CollectionUtils.sortedCopy(refs, PathComparator.NAME_ORDER)) {
        byte[] content = (byte[]) changes.get(referenceName);
        if (content == null) {
          // delete
          currentChanges.put(referenceName, new BlockSplit(null, null));
        } else {
          // Type 3 is Git's blob object type.
          ObjectId id = inserter.insert(3, content);
          currentChanges.put(referenceName, new BlockSplit(id, FileMode.REGULAR_FILE));
        }
      }

      // build the new index

      ObjectId currentCommit = repo.resolve("refs/meta/norterex/reviews");
      DirCache dc;
      if (currentCommit != null) {
        // With an existing head, the changes are applied onto its tree; a null content entry
        // removes the path.
        dc = CommitDirCache.buildDirCache(repo, currentCommit, currentChanges);
      } else {
        dc = DirCache.newInCore();
        DirCacheBuilder builder = dc.builder();
        CommitDirCache.addRemainingEntries(currentChanges, builder);
        builder.finish();
      }

      ObjectId newTree = dc.writeTree(inserter);
      inserter.flush();

      // The first commit has no parent; later ones have the previous head as their only parent.
      commitTree("refs/meta/norterex/reviews", currentCommit != null ? Collections.singletonList(currentCommit) : Collections.emptyList(), newTree, commitMessage, repo, true);
    } catch (InvalidPathException ex) {
      throw new IOException(ex);
    }
  }

  @Nullable
  private static BlockSplit parseAnchor(UnixPath path) {
    final UnixPath fullPath = path;
    UnixPath category = path.firstComponent();
    if (category == null) {
      log.warn("Could not extract anchor from '" + fullPath + "'.");
      return null;
    }

    path = path.relativeTo(category);
    if (path == null) {
      log.warn("Could not extract anchor from '" + fullPath + "'.");
      return null;
    }

    if (category.equals(commitPath)) {
      BlockSplit pair = parseCommitAnchor(path);
      if (pair == null) {
        log.warn("Could not extract commit from '" + fullPath + "'.");
        return null;
      }

      CommitTarget anchor = CommitTarget.ofCommit((TextSource2) pair.getFirst());
      UnixPath path1 = (UnixPath) pair.getSecond();
      return new BlockSplit(path1, anchor);
    } else if (category.equals(refPath)) {
      UnixPath tagName = path.firstComponent();
      if (tagName == null) {
        log.warn("Could not extract ref from '" + path + "'.");
        return null;
      }

      String refName2 = tagName.getName();
      String localRef = refName2.replace((char) 32, '/');
      if (!BranchName.isValidName(localRef)) {
        log.warn("Ignoring invalid ref from '" + path + "'.");
        return null;
      }

      path = path.relativeTo(tagName);
      if (path == null) {
        log.warn("Could not extract anchor from '" + fullPath + "'.");
        return null;
      }

      BlockSplit pair = parseCommitAnchor(path);
      if (pair == null) {
        log.warn("Could not extract commit from '" + path + "'.");
        return null;
      }

      UnixPath path1 = (UnixPath) pair.getSecond();
      TextSource2 commit = (TextSource2) pair.getFirst();
      CommitTarget anchor = CommitTarget.ofRef(BranchName.of("refs/" + localRef), commit);
      return new BlockSplit(path1, anchor);
    } else if (category.equals(notePath)) {
      BlockSplit pair = parseCommitAnchor(path);
      if (pair == null) {
        log.warn("Could not extract review ID from '" + fullPath + "'.");
        return null;
      }

      // A note anchor uses the same two-level hash split as commits, so the note's change ID must
      // parse as a valid SHA.
      CommitTarget anchor = CommitTarget.ofNoteId(ChangeId.of((TextSource2) pair.getFirst()));
      UnixPath path1 = (UnixPath) pair.getSecond();
      if (path1 == null) {
        log.warn("Could not extract review ID from '" + fullPath + "'.");
        return null;
      }

      return new BlockSplit(path1, anchor);
    } else if (category.equals(globalPath)) {
      UnixPath globalPrefix = path.firstComponent();
      if (globalPrefix == null) {
        log.warn("Could not extract prefix from '" + path + "'.");
        return null;
      }

      path = path.relativeTo(globalPrefix);
      if (path == null) {
        log.warn("Could not extract anchor from '" + fullPath + "'.");
        return null;
      }

      CommitTarget anchor = CommitTarget.ofGlobalPrefix(globalPrefix.getName());
      return new BlockSplit(path, anchor);
    } else {
      log.warn("Ignoring invalid anchor '" + category + "' of '" + path + "'.");
      return null;
    }
  }

  @Nullable
  private static BlockSplit parseCommitAnchor(@NotNull UnixPath path) {
    UnixPath firstComponent = path.firstComponent();
    if (firstComponent == null) {
      return null;
    }

    path = path.requireRelativeTo(firstComponent);
    UnixPath secondComponent = path.firstComponent();
    if (secondComponent == null) {
      return null;
    }

    path = path.requireRelativeTo(secondComponent);
    // The two components are concatenated back into the full hash, for example "ab" and "cdef..."
    // into "abcdef...".
    String shaString = firstComponent.withoutLeadingSlash() + secondComponent.withoutLeadingSlash();
    if (!ObjectIds.isValidSha(shaString)) {
      return null;
    }

    TextSource2 sha = ObjectIds.fromSha(shaString);
    return new BlockSplit(sha, path);
  }

  private static Set readCommitsReachable(@NotNull Describable2 remote, @NotNull Collection headCommits, @NotNull GitRepositoryHandle handle)
          throws NorteRexException {
    CommitReachability2 query = CommitReachability2.create(handle);
    List tagBranches = BranchRefs2.listRemoteTrackingBranches(handle);
    for (BranchName tagBranch : (List<BranchName>) tagBranches) {
      if (NamedItem.sameName(remote, tagBranch.remote())) {
        query.addFrom(handle.requireResolve(tagBranch));
      }
    }

    for (TextSource2 commitId : (Collection<TextSource2>) headCommits) {
      query.addTo(commitId);
    }

    List commits = new ArrayList<>();
    query.collectCommitsAll(null, commits, null, CancelToken.NEVER);
    return new HashSet<>(commits);
  }

}
