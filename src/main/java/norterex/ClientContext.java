/*
 * Keeps the repositories and nested repository groups a client knows, plus a reopen-at-startup set
 * and a most-recent-first list, in two mirrored maps: repository to group, and group to its
 * repositories, where the null group key holds ungrouped repositories. Public methods take the
 * read or write lock of one reentrant read-write lock, and listeners are called from a copy of
 * their list, mostly after the lock is released, though adding a repository notifies while the
 * write lock is still held. open reads an XML file through a registry whose root factory builds a
 * new instance sharing the same file, registry and context. readFrom rebuilds both maps and clears
 * any group parent link that loops or points outside the known groups; writeTo and save write the
 * state back.
 */
package norterex;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import com.miratra.q.core.prop.BooleanProperty;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ClientContext implements Persistable {
  private static final Logger2 LOG = LoggerFactory.getLogger("norterex.repositories");

  /**
   * Read by deriveRepositoryName: when true, a name already in use gets " 2", " 3" and so on
   * appended.
   */
  private static final BooleanProperty uniqueNamesProperty = new MakeNameUniqueProp();
  /**
   * Read by findGroupForFile: when true, a group is first looked for among repositories under the
   * file's ancestor directories.
   */
  private static final BooleanProperty groupByDirectoryProperty = new SuggestGroupProp();

  private final File file;
  private final ClassIdentifierRegistry storage;
  private final ExternalSource context;
  /**
   * Guarded by its own monitor, not by the read-write lock, so listeners can be added or removed
   * while the lock is held elsewhere.
   */
  private final List listeners = new ArrayList();

  // Maps each repository to its group, null when it is not grouped.
  private final Map repositoryGroups = new HashMap();
  /**
   * Group to the set of its repositories; its key set is also the register of known groups, and
   * the null key must always be present, as the constructor and readFrom ensure.
   */
  private final Map groupRepositories;
  /**
   * Repositories to reopen at next start; takeReopenAtStartup hands them out once and clears them.
   */
  private final Set reopenAtStartup = new HashSet();
  /**
   * Most recent first: moveToRecentlyUsed inserts at index 0 after removing any earlier entries,
   * so no repository appears twice.
   */
  private final List recentlyUsed = new ArrayList();
  /**
   * Guards the repositories, groups and lists above. Reentrant, and the write lock may take the
   * read lock, but not the other way round.
   */
  private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

  /**
   * Takes the read lock; several readers may hold it at once. Pair each call with
   * {@link #readUnlock()} in a finally block.
   */
  public void readLock() {
    lock.readLock().lock();
  }

  public void readUnlock() {
    lock.readLock().unlock();
  }

  /**
   * Takes the write lock, so that a series of changes is seen only as a whole. Pair each call
   * with {@link #writeUnlock()} in a finally block.
   */
  public void writeLock() {
    lock.writeLock().lock();
  }

  public void writeUnlock() {
    lock.writeLock().unlock();
  }

  /**
   * Checks that the calling thread holds the write lock, as a method that reads several
   * structures in a row needs them not to change in between.
   */
  private void buildLock() {
    Assertions.check(lock.isWriteLockedByCurrentThread());
  }

  @NotNull
  public static ClientContext open(File file, Set log) {
    ExternalSource context = SettingsCodec.pathMapperContext(DefaultPathConverter.create());
    ClassIdentifierRegistry storage = createSerializer(file, context);

    // This empty instance is returned when reading fails; format errors are reported with the
    // caller's log set, a missing file without it.
    ClientContext result = new ClientContext(file, storage, context);
    try {
      // The object returned here comes from the "Repositories" factory in createSerializer, so it
      // already holds this file, registry and context.
      result = (ClientContext)XmlDocumentIo.fromDocument(XmlDocumentIo.read(file), storage, context,
          DescriptionErrorHandler.getInstance());
    }
    catch (DataException | SettingsFormatException e) {
      ErrorReporter.report(e, file, LOG, log);
    }
    catch (FileNotFoundException e) {
      ErrorReporter.report(e, file, LOG);
    }
    return result;
  }

  private ClientContext(
      @NotNull File file,
      @NotNull ClassIdentifierRegistry storage,
      @NotNull ExternalSource context) {
    this.file = file;
    this.storage = storage;
    this.context = context;
    groupRepositories = new HashMap();
    // Ungrouped repositories live under the null key; setRepositoryGroup and addRepository assume
    // it exists.
    groupRepositories.put(null, new HashSet());
  }

  @NotNull
  public Repository createRepository(@NotNull String name, @NotNull File directory, boolean favorite) {
    writeLock();
    try {
      Repository insert = new Repository(name, directory, favorite);
      addRepository(insert);
      return insert;
    }
    finally {
      writeUnlock();
    }
  }

  @NotNull
  public Repository createRepositoryInGroup(
      @NotNull String name, @NotNull File directory, boolean favorite, @Nullable RepositoryGroup group) {
    writeLock();
    try {
      // The write lock is reentrant, so the nested calls below succeed, and the repository is
      // added and grouped in one write section; readers never see it half placed, though listeners
      // run while the outer lock is still held.
      Repository node = createRepository(name, directory, favorite);
      setRepositoryGroup(node, group);
      return node;
    }
    finally {
      writeUnlock();
    }
  }

  @NotNull
  public RepositoryGroup createGroup(String name, @Nullable RepositoryGroup parent) {
    RepositoryGroup node;
    writeLock();
    try {
      // The parent must be null or a group already registered in groupRepositories.
      Assertions.check(parent == null || groupRepositories.containsKey(parent));
      node = new RepositoryGroup(name);
      node.setParent(parent);
      addGroup(node);
    }
    finally {
      writeUnlock();
    }

    // Listeners run after the write lock is released, so a listener may call back into this
    // object.
    for (RepositoryStoreListener listener : (List<RepositoryStoreListener>)copyListeners()) {
      listener.onAdded(node);
    }
    return node;
  }

  public void removeRepository(@NotNull Repository repository) {
    removeRepositories(Collections.singleton(repository), Collections.emptySet());
  }

  public void removeRepositories(@NotNull Set addItem, @NotNull Set groups) {
    StringBuilder msg = new StringBuilder();
    msg.append("Removing");
    for (Repository repository : (Set<Repository>)addItem) {
      msg.append("\n repository: ");
      msg.append(repository);
    }
    for (RepositoryGroup group : (Set<RepositoryGroup>)groups) {
      msg.append("\n group: ");
      msg.append(group);
    }
    LOG.info(msg);

    // Insertion order makes descendants come before their ancestors: with A the parent of B and
    // groups iterated A then B, A is added, then B, then A is removed and re-added, giving B, A.
    Set groupsFlat = new LinkedHashSet(groups.size());
    Set affected = new HashSet();
    writeLock();
    try {
      for (RepositoryGroup group : (Set<RepositoryGroup>)groups) {
        // Ancestor groups already in the set move to its end, behind their descendants
        groupsFlat.add(group);

        // getAncestors takes the read lock, which the write-lock holder may take.
        for (RepositoryGroup ancestor : (List<RepositoryGroup>)getAncestors(group)) {
          if (groupsFlat.remove(ancestor)) {
            groupsFlat.add(ancestor);
          }
        }
      }

      for (Repository repository : (Set<Repository>)addItem) {
        unregisterRepository(repository);
      }

      for (RepositoryGroup group : (LinkedHashSet<RepositoryGroup>)groupsFlat) {
        // Collects what gets a new parent: the group's repositories and its child groups, as they
        // stand at the moment this group is removed.
        affected.addAll((Collection)groupRepositories.get(group));
        affected.addAll(getChildGroups(group));
        removeGroup(group);
      }

      // Items that are themselves removed are not also reported as affected.
      affected.removeAll(addItem);
      affected.removeAll(groupsFlat);
    }
    finally {
      writeUnlock();
    }

    for (RepositoryStoreListener listener : (List<RepositoryStoreListener>)copyListeners()) {
      // Listeners receive the removed repositories, the removed groups in removal order and the
      // items that moved.
      listener.onSetsChanged(addItem, groupsFlat, affected);
    }
  }

  public void setRepositoryGroup(@NotNull Repository repository, @Nullable RepositoryGroup group) {
    writeLock();
    try {
      Assertions.check(repositoryGroups.containsKey(repository));
      // Null is accepted here because the null key always exists, meaning ungrouped.
      Assertions.check(groupRepositories.containsKey(group));

      RepositoryGroup previous = (RepositoryGroup)repositoryGroups.put(repository, group);
      if (group == previous) {
        // Returning here still runs the finally block; no listener is called when nothing moved.
        return; // no change
      }
      ((Set)groupRepositories.get(previous)).remove(repository);
      ((Set)groupRepositories.get(group)).add(repository);
    }
    finally {
      writeUnlock();
    }

    for (RepositoryStoreListener listener : (List<RepositoryStoreListener>)copyListeners()) {
      listener.onRemoved(repository);
    }
  }

  public void setGroupParent(@NotNull RepositoryGroup group, @Nullable RepositoryGroup parent) {
    writeLock();
    try {
      Assertions.check(groupRepositories.containsKey(group));
      Assertions.check(groupRepositories.containsKey(parent));

      if (group == parent) {
        return; // no change
      }
      if (parent != null) {
        // If the group already appears among the new parent's ancestors, the link would form a
        // loop, so it is rejected.
        Assertions.check(!getAncestors(parent).contains(group));
      }
      group.setParent(parent);
    }
    finally {
      writeUnlock();
    }

    for (RepositoryStoreListener listener : (List<RepositoryStoreListener>)copyListeners()) {
      listener.onRemoved(group);
    }
  }

  public boolean isEmpty() {
    readLock();
    try {
      return repositoryGroups.isEmpty();
    }
    finally {
      readUnlock();
    }
  }

  public Set getRepositories() {
    readLock();
    try {
      return new HashSet(repositoryGroups.keySet());
    }
    finally {
      readUnlock();
    }
  }

  public Set getGroupRepositories(@Nullable RepositoryGroup group) {
    readLock();
    try {
      Assertions.check(groupRepositories.containsKey(group));
      return new HashSet((Collection)groupRepositories.get(group));
    }
    finally {
      readUnlock();
    }
  }

  @NotNull
  public Set getGroups() {
    readLock();
    try {
      Set result = new HashSet(groupRepositories.keySet());
      // not a real group
      result.remove(null);
      return (HashSet)result;
    }
    finally {
      readUnlock();
    }
  }

  @NotNull
  public Set getChildGroups(@Nullable RepositoryGroup parent) {
    readLock();
    try {
      Assertions.check(parent == null || groupRepositories.containsKey(parent));
      Set result = new HashSet();
      for (RepositoryGroup group : (Set<RepositoryGroup>)groupRepositories.keySet()) {
        if (group != null && getParentGroup(group) == parent) {
          result.add(group);
        }
      }
      return (HashSet)result;
    }
    finally {
      readUnlock();
    }
  }

  @Nullable
  public RepositoryGroup getParentGroup(@NotNull RepositoryNode4 node) {
    readLock();
    try {
      if (node instanceof Repository) {
        return (RepositoryGroup)repositoryGroups.get(node);
      }
      else {
        return ((RepositoryGroup)node).getParent();
      }
    }
    finally {
      readUnlock();
    }
  }

  /**
   * Answers whether git repositories are preferred: an all-git reopen set gives true, an all-other
   * set gives false; a mixed or empty set falls to the first recently used repository, and failing
   * that to a vote over all repositories where ties count as git.
   */
  public boolean hasReopenAtStartup() {
    readLock();
    try {
      if (reopenAtStartup.size() > 0) {
        boolean git = false;
        boolean sik = false;
        for (Repository next : (Set<Repository>)reopenAtStartup) {
          if (next.isGit()) {
            git = true;
          }
          else {
            sik = true;
          }
        }
        // only a mixed set falls back to the recently used repositories
        if (!git || !sik) {
          return git;
        }
      }

      if (recentlyUsed.size() > 0) {
        return ((Repository)recentlyUsed.get(0)).isGit();
      }

      // Each git repository adds one and each other subtracts one: 3 git and 2 others give 1, so
      // true; no repositories gives 0, also true.
      int counter = 0;
      for (Repository repository : (Set<Repository>)repositoryGroups.keySet()) {
        if (repository.isGit()) {
          ++counter;
        }
        else {
          --counter;
        }
      }

      return counter >= 0;
    }
    finally {
      readUnlock();
    }
  }

  @NotNull
  public Set takeReopenAtStartup() {
    writeLock();
    try {
      HashSet result = new HashSet(reopenAtStartup);
      reopenAtStartup.clear();
      return result;
    }
    finally {
      writeUnlock();
    }
  }

  public void setReopenAtStartup(@NotNull Set addItem) {
    writeLock();
    try {
      // Every repository given must already be known.
      Assertions.check(repositoryGroups.keySet().containsAll(addItem));
      reopenAtStartup.clear();
      reopenAtStartup.addAll(addItem);
    }
    finally {
      writeUnlock();
    }
  }

  /**
   * Replaces the set with every repository whose isVisible is true.
   */
  public void updateReopenAtStartup() {
    writeLock();
    try {
      reopenAtStartup.clear();
      for (Repository repository : (Set<Repository>)repositoryGroups.keySet()) {
        if (repository.isVisible()) {
          reopenAtStartup.add(repository);
        }
      }
    }
    finally {
      writeUnlock();
    }
  }

  public List getRecentlyUsed() {
    readLock();
    try {
      return new ArrayList(recentlyUsed);
    }
    finally {
      readUnlock();
    }
  }

  /**
   * Holding the read lock keeps writers out while writeTo walks the maps; a DataException goes to
   * Assertions.exception and an I/O failure is only logged.
   */
  public void save() {
    // synchronize during writing xml document to disk
    readLock();
    try {
      XmlDocumentIo.write(XmlDocumentIo.toDocument(this, "Repositories", storage, context), file);
    }
    catch (DataException e) {
      Assertions.exception(e);
    }
    catch (IOException e) {
      LOG.error("Error writing " + file, e);
    }
    finally {
      readUnlock();
    }
  }

  @Nullable
  public Repository findRepository(@NotNull File directory) {
    readLock();
    try {
      // A linear scan returning the first repository whose absolute directory equals the argument;
      // Objects.equals also matches a null directory.
      for (Repository node : (Set<Repository>)repositoryGroups.keySet()) {
        if (Objects.equals(directory, node.getAbsoluteDirectory())) {
          return node;
        }
      }
    }
    finally {
      readUnlock();
    }
    return null;
  }

  @NotNull
  public Repository getOrCreateRepository(
      @NotNull File directory, boolean favorite, @Nullable RepositoryGroup nextParent) {
    // Lookup and creation share one write section, so two threads cannot both create an entry for
    // the same directory.
    writeLock();
    try {
      Repository result = findRepository(directory);
      if (result == null) {
        // The new entry is named by deriveRepositoryName and announced with onAdded before it is
        // moved into the requested group.
        result = createRepositoryEntry(directory, favorite);
        setRepositoryGroup(result, nextParent);
      }
      return result;
    }
    finally {
      writeUnlock();
    }
  }

  public Repository openRepositoryWithResolver(
      @NotNull File directory, @NotNull RepositoryResolver resolver, @Nullable RepositoryGroup group) {
    writeLock();
    try {
      Repository repository = findRepository(directory);
      if (repository == null) {
        // The resolver may replace the directory and the favorite flag; when it returns null, the
        // given directory is used with favorite true.
        BlockSplit info = resolver.findRepository(directory);
        boolean favorite = true;
        if (info != null) {
          directory = (File)info.getFirst();
          favorite = (Boolean)info.getSecond();
        }

        // Looks the possibly changed directory up again, so a repository already known under the
        // resolved directory is reused.
        repository = getOrCreateRepository(directory, favorite, group);
      }

      return repository;
    }
    finally {
      writeUnlock();
    }
  }

  public void addListener(@NotNull RepositoryStoreListener listener) {
    synchronized (listeners) {
      // Registering the same listener twice fails the assertion.
      Assertions.check(!listeners.contains(listener));
      listeners.add(listener);
    }
  }

  public void removeListener(@NotNull RepositoryStoreListener listener) {
    synchronized (listeners) {
      Assertions.check(listeners.contains(listener));
      listeners.remove(listener);
    }
  }

  /**
   * Records only repositories whose visibility changed as a result of the update; pinning also
   * moves the whole set to the front of the recently used list.
   */
  public void setPinned(@NotNull Set group, @NotNull ViewTarget viewTarget, boolean pinned) {
    Map updates = new HashMap();
    writeLock();
    try {
      for (Repository repository : (Set<Repository>)group) {
        OutputMode old = repository.getVisibility();
        OutputMode num = repository.updateVisibility(viewTarget, pinned);
        if (old != num) {
          updates.put(repository, num);
        }
      }

      if (pinned) {
        moveToRecentlyUsed(group);
      }
    }
    finally {
      writeUnlock();
    }

    // Listeners are called only when at least one visibility changed.
    if (updates.size() > 0) {
      for (RepositoryStoreListener listener : (List<RepositoryStoreListener>)copyListeners()) {
        listener.onMapChanged(updates);
      }
    }
  }

  public void moveToRecentlyUsed(@NotNull Set repositories) {
    writeLock();
    try {
      Assertions.check(!repositories.contains(null));
      Assertions.check(repositoryGroups.keySet().containsAll(repositories));
      // Existing entries are removed first so they are not duplicated: with [A, B, C], moving {C}
      // gives [C, A, B].
      recentlyUsed.removeAll(repositories);
      recentlyUsed.addAll(0, toSortedList(repositories));
    }
    finally {
      writeUnlock();
    }
  }

  public void renameNode(@NotNull RepositoryNode4 repository, String name) {
    writeLock();
    try {
      // The node may be either a known repository or a known group.
      Assertions.check(repositoryGroups.containsKey(repository) || groupRepositories.containsKey(repository));
      repository.setName(name);
    }
    finally {
      writeUnlock();
    }

    for (RepositoryStoreListener listener : (List<RepositoryStoreListener>)copyListeners()) {
      listener.onRemoved(repository);
    }
  }

  public void setPinned(Set tree, boolean pinned) {
    List updateItem = new ArrayList();
    writeLock();
    try {
      Assertions.check(repositoryGroups.keySet().containsAll(tree));
      for (Repository repository : (Set<Repository>)tree) {
        // Repositories already carrying the requested favorite flag are skipped and not reported.
        if (repository.isFavorite() == pinned) {
          continue;
        }
        repository.setFavorite(pinned);
        updateItem.add(repository);
      }
    }
    finally {
      writeUnlock();
    }

    List remove = copyListeners();
    for (Repository repository : (List<Repository>)updateItem) {
      // Each listener is called once per changed repository, after the lock is released.
      for (RepositoryStoreListener listener : (List<RepositoryStoreListener>)remove) {
        listener.onRepositoryChanged(repository, pinned);
      }
    }
  }

  @Nullable
  public RepositoryGroup findGroupForFile(@NotNull File file, @Nullable RepositoryStateTracker fallbackTracker) {
    // The caller must already hold the write lock, because the directory index and the later group
    // lookups must see the same state.
    buildLock();
    if (groupByDirectoryProperty.getValue()) {
      Map dirMap = buildDirectoryIndex();
      File path = file.getParentFile();
      // Walks from the file's directory upward; the first directory found in the index decides: if
      // every repository under it shares one group, that group (which may be null) is returned,
      // otherwise the search stops and the tracker is used.
      while (path != null) {
        Set group = (Set)dirMap.get(path);
        if (group != null) {
          if (group.size() == 1) {
            return (RepositoryGroup)CollectionUtils.findSingle(group);
          }
          break;
        }
        path = path.getParentFile();
      }
    }

    if (fallbackTracker == null) {
      return null;
    }

    RevisionSelection selection = fallbackTracker.getState();
    Repository repository = selection.first();
    // Without a selected repository, the tracker state's firstRef is returned.
    return repository != null ? getParentGroup(repository) : selection.firstRef();
  }

  /**
   * Gives the direct group's name, passed through TextUtils.trimChars, then " > " and the
   * repository name, as in "Work > app"; higher ancestors are not included.
   */
  public String getQualifiedName(Repository repository) {
    readLock();
    try {
      StringBuilder buf = new StringBuilder();
      RepositoryGroup group = getParentGroup(repository);
      if (group != null) {
        buf.append(TextUtils.trimChars(group.getName(), " ", ""));
        buf.append(" > ");
      }
      buf.append(repository.getName());
      return buf.toString();
    }
    finally {
      readUnlock();
    }
  }

  /**
   * Returns ancestors root first, nearest last; a repository's list includes its own group, a
   * group's list excludes the group itself.
   */
  @NotNull
  public List getAncestors(@NotNull RepositoryNode4 node) {
    readLock();
    try {
      List result = new ArrayList();
      RepositoryGroup group;
      if (node instanceof Repository) {
        Repository repository = (Repository)node;
        group = getParentGroup(repository);
        if (group == null) {
          return result;
        }
        result.add(group);
      }
      else {
        group = (RepositoryGroup)node;
      }
      while ((group = getParentGroup(group)) != null) {
        // Each parent is inserted at index 0: for a repository in C, where C is under B and B
        // under A, the list grows [C], [B, C], [A, B, C].
        result.add(0, group);
      }
      return result;
    }
    finally {
      readUnlock();
    }
  }

  /**
   * Buckets groups by parent, the null bucket holding top-level groups, then emits them depth
   * first with siblings ordered by the comparator.
   */
  public List getSortedGroups(Comparator comparator) {
    readLock();
    try {
      Map parents = new HashMap();
      for (RepositoryGroup group : (Set<RepositoryGroup>)groupRepositories.keySet()) {
        if (group == null) {
          continue;
        }
        RepositoryGroup parent = getParentGroup(group);
        List children = (List)parents.get(parent);
        if (children == null) {
          children = new ArrayList();
          parents.put(parent, children);
        }
        children.add(group);
      }

      ArrayList result = new ArrayList();
      addSortedChildren(null, parents, comparator, result);
      return result;
    }
    finally {
      readUnlock();
    }
  }

  /**
   * Maps each directory from FileUtils2.getParentFiles of every repository to the set of groups,
   * null included, of the repositories below it.
   */
  private Map buildDirectoryIndex() {
    Map dirMap = new HashMap();
    for (Map.Entry entry : (Set<Map.Entry>)repositoryGroups.entrySet()) {
      Repository item = (Repository)entry.getKey();
      RepositoryGroup key = (RepositoryGroup)entry.getValue();
      for (File path : (List<File>)FileUtils2.getParentFiles(item.getAbsoluteDirectory())) {
        Set group = (Set)dirMap.get(path);
        if (group == null) {
          group = new HashSet();
          dirMap.put(path, group);
        }
        group.add(key);
      }
    }
    return dirMap;
  }

  private void addSortedChildren(
      @Nullable RepositoryGroup parent, Map source, Comparator comparator, List result) {
    List children = (List)source.get(parent);
    if (children == null) {
      return;
    }

    // Sorts the bucket list in place; the buckets are built afresh by getSortedGroups on each
    // call.
    Collections.sort(children, comparator);
    for (RepositoryGroup child : (List<RepositoryGroup>)children) {
      result.add(child);
      addSortedChildren(child, source, comparator, result);
    }
  }

  private void addGroup(@NotNull RepositoryGroup group) {
    // Adding a group that is already known fails the assertion.
    Assertions.check(!groupRepositories.containsKey(group));
    groupRepositories.put(group, new HashSet());
  }

  @NotNull
  private Repository createRepositoryEntry(@NotNull File directory, boolean favorite) {
    String name = deriveRepositoryName(directory);
    Repository newEntry = new Repository(name, directory, favorite);
    // Repository equality decides the duplicate check, not the derived name.
    Assertions.check(!repositoryGroups.containsKey(newEntry));

    repositoryGroups.put(newEntry, null);
    ((Set)groupRepositories.get(null)).add(newEntry);
    for (RepositoryStoreListener listener : (List<RepositoryStoreListener>)copyListeners()) {
      listener.onAdded(newEntry);
    }
    return newEntry;
  }

  private void addRepository(@NotNull Repository node) {
    Assertions.check(!repositoryGroups.containsKey(node));

    repositoryGroups.put(node, null);
    ((Set)groupRepositories.get(null)).add(node);
    for (RepositoryStoreListener listener : (List<RepositoryStoreListener>)copyListeners()) {
      listener.onAdded(node);
    }
  }

  /**
   * Child groups are re-parented before the group's key is removed, because getChildGroups asserts
   * that the group is still known; with A > B > C, removing B makes A the parent of C and moves
   * B's repositories into A.
   */
  private void removeGroup(@NotNull RepositoryGroup group) {
    RepositoryGroup parent = getParentGroup(group);
    for (RepositoryGroup child : (Set<RepositoryGroup>)getChildGroups(group)) {
      child.setParent(parent);
    }

    Set addedItems = (Set)Assertions.checkNotNull(groupRepositories.remove(group));
    Set target = (Set)groupRepositories.get(parent);
    for (Repository next : (Set<Repository>)addedItems) {
      // Under a top-level group the parent is null, so its repositories become ungrouped.
      repositoryGroups.put(next, parent);
      target.add(next);
    }
  }

  private List copyListeners() {
    List result;
    synchronized (listeners) {
      // listeners are notified from this copy, outside the lock
      result = new ArrayList(listeners);
    }
    return result;
  }

  @NotNull
  private String deriveRepositoryName(@NotNull File directory) {
    // A directory with an empty last name element, such as a filesystem root, is named by its
    // absolute path.
    String initialName = directory.getName();
    if (initialName.length() == 0) {
      initialName = directory.getAbsolutePath();
    }

    boolean now = uniqueNamesProperty.getValue();
    if (!now || !isNameTaken(initialName)) {
      return initialName;
    }

    // With "app" and "app 2" in use, the loop tries "app 2" and then returns "app 3".
    int serial = 2;
    while (true) {
      String nextName = initialName + " " + serial;
      if (!isNameTaken(nextName)) {
        return nextName;
      }
      ++serial;
    }
  }

  private boolean isNameTaken(@NotNull String name) {
    for (Repository next : (Set<Repository>)repositoryGroups.keySet()) {
      if (Objects.equals(next.getName(), name)) {
        return true;
      }
    }
    return false;
  }

  private void unregisterRepository(@NotNull Repository repository) {
    Assertions.check(repositoryGroups.containsKey(repository));
    RepositoryGroup group = (RepositoryGroup)repositoryGroups.remove(repository);
    ((Set)groupRepositories.get(group)).remove(repository);

    // Removing the repository here as well keeps removed repositories out of the reopen set and
    // the recently used list.
    reopenAtStartup.remove(repository);
    recentlyUsed.remove(repository);
  }

  private List toSortedList(Set group) {
    return CollectionUtils.sortedCopy(group, NodeComparator.INSTANCE);
  }

  /**
   * For each group, follows parent links while recording visited groups; a parent that is not a
   * known group, or one seen before, clears the group's parent and makes it top level. With A
   * under B and B under A, A's walk meets A again and A loses its parent, after which B's chain
   * ends at A.
   */
  private void breakGroupCycles() {
    writeLock();
    try {
      Set parents = groupRepositories.keySet();
      for (RepositoryGroup group : (Set<RepositoryGroup>)parents) {
        if (group == null) {
          continue;
        }
        Set nodes = new HashSet();
        nodes.add(group);
        RepositoryGroup parent = getParentGroup(group);
        while (parent != null) {
          if (parents.contains(parent) && nodes.add(parent)) {
            parent = getParentGroup(parent);
          }
          else {
            group.setParent(null);
            break;
          }
        }
      }
    }
    finally {
      writeUnlock();
    }
  }

  @NotNull
  private static ClassIdentifierRegistry createSerializer(File file, ExternalSource context) {
    DefaultRegistry storage = new DefaultRegistry();
    // The root factory captures this file, registry and context, so the instance read back in open
    // is wired like a freshly constructed one.
    storage.register("Repositories", ClientContext.class, () -> new ClientContext(file, storage, context));
    storage.register("Repository", Repository.class, () -> new Repository());
    storage.register("Group", RepositoryGroup.class, () -> new RepositoryGroup());
    storage.register("RepositoryToGroup", FavoriteEntry.class, () -> new FavoriteEntry());

    return storage;
  }

  @Override
  public void writeTo(@NotNull ValueWriter writer)
      throws DataException {
    // Repositories and groups are written sorted by NodeComparator; the null group key is left
    // out.
    writer.putList("repositories", toSortedList(repositoryGroups.keySet()));

    List groups = new ArrayList(groupRepositories.keySet());
    groups.remove(null);
    groups.sort(NodeComparator.INSTANCE);
    writer.putList("groups", groups);

    // Only grouped repositories get a mapping entry; absence of an entry means ungrouped.
    List nestings = new ArrayList();
    for (Map.Entry entry : (Set<Map.Entry>)repositoryGroups.entrySet()) {
      RepositoryGroup group = (RepositoryGroup)entry.getValue();
      if (group == null) {
        continue;
      }

      nestings.add(new FavoriteEntry((Repository)entry.getKey(), group));
    }
    writer.putList("mapping", nestings);

    writer.putSet("reopenAtStartup", toSortedList(reopenAtStartup));
    // The recently used list is written in its own order, so recency survives a save and reload.
    writer.putSet("recentlyUsed", recentlyUsed);
  }

  @Override
  public void readFrom(@NotNull ValueReader reader)
      throws DataException {
    List repositories = new ArrayList();
    List folders = new ArrayList();
    List realFavorites = new ArrayList();

    // Reading into the temporary lists comes first; the maps are cleared only afterwards.
    reader.getList("repositories", repositories);
    reader.getList("groups", folders);
    reader.getList("mapping", realFavorites);

    repositoryGroups.clear();
    groupRepositories.clear();
    // Clearing the map drops the null key, so it is put back to restore the invariant.
    groupRepositories.put(null, new HashSet());
    for (Repository repository : (List<Repository>)repositories) {
      // Skip invalid entries
      if (repository.getDirectory() == null) {
        continue;
      }

      addRepository(repository);
    }

    // Groups are registered only after all repositories, and mappings after both, because
    // setRepositoryGroup asserts that both sides are known.
    for (RepositoryGroup group : (List<RepositoryGroup>)folders) {
      addGroup(group);
    }

    for (FavoriteEntry entry : (List<FavoriteEntry>)realFavorites) {
      setRepositoryGroup(entry.repository, entry.group);
    }

    reader.getSet("reopenAtStartup", reopenAtStartup);
    // Nulls are removed from both collections after reading.
    CollectionUtils.removeNulls(reopenAtStartup);

    reader.getSet("recentlyUsed", recentlyUsed);
    CollectionUtils.removeNulls(recentlyUsed);

    // Runs last, once every group is registered, so parent links to groups missing from the file
    // are cleared too.
    breakGroupCycles();
  }
}
