/*
 * Reads and writes the projects file, which holds what the base class persists plus Git root
 * settings, Hg root settings and multi-root push settings. open builds a registry tying every
 * element name the file may contain to a class and creator, then parses the XML through it; if
 * parsing fails it reports the error and returns an empty store that can still be saved to the
 * same file. The three extra sections may be missing from the file, so their getters create them
 * on first use. removeObsoleteRoots prunes root settings lying outside every known repository
 * before the store is written.
 */
package com.miratra.norterex;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

import norterex.NamedSettings;
import norterex.MoveDetectionSettings;
import norterex.RepositorySettings;
import norterex.LogSettings;
import norterex.PullSettings;
import norterex.PushSettings;
import norterex.RootConfig;
import norterex.RootSettingsMap;
import norterex.Persistable;
import norterex.DataException;
import norterex.ExternalSource;
import norterex.ValueReader;
import norterex.ValueWriter;
import norterex.Assertions;
import norterex.ObjectMatcher;
import norterex.DefaultRegistry;
import norterex.Creator;
import norterex.ClassIdentifierRegistry;
import norterex.Logger2;
import norterex.LoggerFactory;
import norterex.SettingsCodec;
import norterex.DescriptionErrorHandler;
import norterex.XmlDocumentIo;
import norterex.ColumnSettings;
import norterex.SearchHistory;
import norterex.FilterState;
import norterex.PathConverter;
import norterex.SettingsFormatException;
import norterex.ErrorReporter;
import norterex.MergeTypeSettings;
import norterex.Revision;
import norterex.RepositorySettings3;
import norterex.RootSettingsSet;
import norterex.RootSettingsSetOwner;
import norterex.CommitNotesSettings;
import norterex.LastOkTimeSettings;
import norterex.TreeSettings;
import norterex.RepositoryMergeSettings;
import norterex.RefHistory;
import norterex.RepositoryEntry2;
import norterex.LogRootSettings;
import norterex.RootPathsConfig;
import norterex.ProjectFolder;
import norterex.SortedProjectsNode;
import norterex.ProjectNodeEntry;
import norterex.AbstractProjectTreeSettings;
import norterex.ClientContext;
import norterex.Repository;

public final class ProjectStore
    extends AbstractProjectTreeSettings {

  private static final Logger2 LOG = LoggerFactory.getLogger("norterex.preferences");

  private final File file;
  /**
   * The same registry is used to parse and to write, so save emits element names that open
   * accepts.
   */
  private final ClassIdentifierRegistry mapping;
  /**
   * Path-mapping context built from the converter, used on read and write so stored paths pass
   * through the same variables.
   */
  private final ExternalSource context;

  private RootSettingsSet rootSettingsSet;
  private RootSettingsMap hgRootSettingsSet;
  private Revision pushSettings;

  public static ProjectStore open(@NotNull File projectsFile, @NotNull PathConverter converter, @NotNull Set<File> files) {
    ExternalSource context = SettingsCodec.pathMapperContext(converter);
    ClassIdentifierRegistry mapping = createMapping(projectsFile, context);
    // Fallback result: if reading fails, this store with the same file, mapping and context is
    // returned, so a later save still writes to projectsFile.
    ProjectStore index = new ProjectStore(projectsFile, mapping, context);

    try {
      // On success the result is the document's root object as built through the mapping; for a
      // "Projects" root that is the instance createMapping created, not the one constructed above.
      index = (ProjectStore) XmlDocumentIo.fromDocument(XmlDocumentIo.read(projectsFile), mapping, context, DescriptionErrorHandler.getInstance());
    } catch (DataException | SettingsFormatException e) {
      ErrorReporter.report(e, projectsFile, LOG, files);
    } catch (FileNotFoundException e) {
      // A missing file is reported without the broken-file set, unlike malformed content.
      ErrorReporter.report(e, projectsFile, LOG);
    }

    return index;
  }

  private ProjectStore(File file, @NotNull ClassIdentifierRegistry mapping, @NotNull ExternalSource context) {
    super();

    this.file = file;
    this.mapping = mapping;
    this.context = context;
  }

  /**
   * Creates the set on the first call when the file had none; later calls return that same set.
   */
  public RootSettingsSet initTree() {
    if (rootSettingsSet == null) {
      rootSettingsSet = new RootSettingsSet();
    }

    return rootSettingsSet;
  }

  /**
   * The lambda reads the field on each call, so entries built during parsing see the set that
   * readFrom assigns later; it creates nothing and yields null until readFrom or initTree has set
   * the field.
   */
  public RootSettingsSetOwner getRootSettingsProvider() {
    return () -> rootSettingsSet;
  }

  public RootSettingsMap getHgRootSettingsSet() {
    if (hgRootSettingsSet == null) {
      hgRootSettingsSet = new RootSettingsMap();
    }

    return hgRootSettingsSet;
  }

  @NotNull
  public Revision getPushSettings() {
    if (pushSettings == null) {
      pushSettings = new Revision();
    }

    return pushSettings;
  }

  /**
   * A DataException while building the document goes to Assertions.exception instead of the
   * caller; only IOException reaches the caller.
   */
  public void save() throws IOException {
    try {
      XmlDocumentIo.write(XmlDocumentIo.toDocument(this, "Projects", mapping, context), file);
    } catch (DataException exception) {
      Assertions.exception(exception);
    }
  }

  public void removeObsoleteRoots(ClientContext repositories) {
    Set<File> repositoryRoots = new HashSet<>();
    for (Repository repository : (Set<Repository>) repositories.getRepositories()) {
      repositoryRoots.add(repository.getAbsoluteDirectory());
    }

    // A root is kept when it or any of its parents equals a repository directory; with a
    // repository at /work/app, root /work/app/lib is kept while /work/other is logged and removed.
    ObjectMatcher matcher = object -> {
      File file = (File) object;
      boolean obsolete = true;
      File folder = file;
      while (folder != null) {
        if (repositoryRoots.contains(folder)) {
          obsolete = false;
          break;
        }
        folder = folder.getParentFile();
      }

      if (obsolete) {
        LOG.info("Root considered obsolete: " + file);
      }

      return obsolete;
    };

    // Both root sets are pruned with the same matcher; initTree and getHgRootSettingsSet first
    // create any set that is missing.
    initTree().removeMatching(matcher);
    getHgRootSettingsSet().removeRoots(matcher);
  }

  /**
   * Builds its own ProjectStore, which the "Projects" creator returns, and whose root settings
   * provider is handed to each project entry created while parsing.
   */
  private static ClassIdentifierRegistry createMapping(File file, ExternalSource context) {
    DefaultRegistry mapping = new DefaultRegistry();
    ProjectStore index = new ProjectStore(file, mapping, context);
    mapping.register("Projects", ProjectStore.class, () -> index);
    mapping.register("ProjectTreeGroup", ProjectFolder.class, ProjectFolder::createRootNode);
    mapping.register("ProjectTreeEntry", ProjectNodeEntry.class, ProjectNodeEntry::create);
    mapping.register("ProjectTreeProjectDefaultInsertion", SortedProjectsNode.class, SortedProjectsNode::newSortedNode);
    // "GitProject" and "Project" both create RepositoryEntry2 linked to the same root settings
    // provider; the second is registered without a class.
    mapping.register("GitProject", RepositoryEntry2.class, () -> new RepositoryEntry2(index.getRootSettingsProvider()));
    mapping.register("Project", () -> new RepositoryEntry2(index.getRootSettingsProvider()));
    mapping.register("HgProject", NamedSettings.class, NamedSettings::new);
    // One creator shared by "ProjectSettings" and "HgProjectSettings".
    Creator projectSettings = RootPathsConfig::new;
    mapping.register("ProjectSettings", RootPathsConfig.class, projectSettings);
    mapping.register("RootSettingsSet", RootSettingsSet.class, RootSettingsSet::new);
    mapping.register("RootSettings", RepositorySettings3.class, RepositorySettings3::new);
    mapping.register("CommitNotes", CommitNotesSettings.class, CommitNotesSettings::new);
    mapping.register("JournalSettings", RefHistory.class, RefHistory::new);
    mapping.register("DatabaseCleanupSettings", LastOkTimeSettings.class, LastOkTimeSettings::new);
    mapping.register("LogSettings", TreeSettings.class, TreeSettings::new);
    FilterState.register2(mapping);
    ColumnSettings.register(mapping);
    LogRootSettings.register(mapping);
    mapping.register("GitLogRootSettings", LogRootSettings::new);
    mapping.register("MergeSettings", RepositoryMergeSettings.class, RepositoryMergeSettings::new);
    LogRootSettings.register(mapping);
    mapping.register("FetchSettings", MergeTypeSettings.class, MergeTypeSettings::new);
    mapping.register("PushSettings", Revision.class, Revision::new);
    // Element names registered with no class or creator.
    mapping.registerName("CommitSettings");
    mapping.registerName("RebaseConfigurations");
    mapping.registerName("RebaseConfiguration");
    // "ResetSettings" maps to NoOpSettingsListener, which reads and writes nothing.
    mapping.register("ResetSettings", NoOpSettingsListener::new);
    mapping.register("ProjectRootBasedSettings", RepositorySettings3::new);
    mapping.registerName("TextFileSettings");
    mapping.registerName("ReverseMergeSettings");
    mapping.registerName("CherryPickSettings");
    mapping.registerName("PendingCommitMessage");
    mapping.register("HgRootSettingsSet", RootSettingsMap.class, RootSettingsMap::new);
    mapping.register("HgRootSettings", RootConfig.class, RootConfig::new);
    mapping.register("HgLogSettings", RepositorySettings.class, RepositorySettings::new);
    LogRootSettings.register(mapping);
    mapping.register("HgPullSettings", PullSettings.class, PullSettings::new);
    mapping.register("HgPushSettings", PushSettings.class, PushSettings::new);
    mapping.register("HgMergeSettings", LogSettings.class, LogSettings::new);
    LogRootSettings.register(mapping);
    mapping.register("HgCommitSettings", MoveDetectionSettings.class, MoveDetectionSettings::new);
    SearchHistory.register(mapping);
    mapping.register("HgProjectSettings", projectSettings);
    mapping.registerName("ProjectUiSettings");
    mapping.registerName("HgProjectUiSettings");
    mapping.registerName("RebaseConfigurations");
    mapping.registerName("RebaseConfiguration");
    mapping.registerName("TextSettings");
    mapping.registerName("RemoveSettings");
    mapping.registerName("ViewFilter");
    return mapping;
  }

  @Override
  public void writeTo(@NotNull ValueWriter writer) throws DataException {
    super.writeTo(writer);

    // Keys must match those in readFrom; pushSettings is stored under "pushMultiRoot".
    writer.putPersistable("gitRootSettingsSet", rootSettingsSet);
    writer.putPersistable("hgRootSettingsSet", hgRootSettingsSet);
    writer.putPersistable("pushMultiRoot", pushSettings);
  }

  @Override
  public void readFrom(@NotNull ValueReader reader) throws DataException {
    super.readFrom(reader);

    // Falls back to the "rootSettings" key when "gitRootSettingsSet" is absent, and to null if
    // both are; writeTo uses only "gitRootSettingsSet", so the next save stores the set under that
    // key.
    rootSettingsSet = (RootSettingsSet) reader.getPersistable("gitRootSettingsSet", (RootSettingsSet) reader.getPersistable("rootSettings", (Persistable) null));
    // Both stay null when absent; getHgRootSettingsSet and getPushSettings create them on demand.
    hgRootSettingsSet = (RootSettingsMap) reader.getPersistable("hgRootSettingsSet", (Persistable) null);
    pushSettings = (Revision) reader.getPersistable("pushMultiRoot", (Persistable) null);
  }
}
