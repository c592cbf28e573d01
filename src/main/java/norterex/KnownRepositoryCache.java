package norterex;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The saved cache of the repositories the application knows and of the Git executable they were
 * last read with, persisted to one XML file (repository-cache.xml).
 */
public final class KnownRepositoryCache implements Persistable {
  private static final Logger2 log = LoggerFactory.getLogger("norterex.settings");
  private final File file;
  private final ClassIdentifierRegistry store;
  private final Set<File> knownRoots = new LinkedHashSet<>();
  @Nullable
  private File gitExecutable;

  /**
   * A missing or unreadable file is reported and gives an empty cache, never an exception.
   */
  @NotNull
  public static KnownRepositoryCache open(@NotNull File file, @NotNull Set brokenKeys) {
    ClassIdentifierRegistry store = createStore(file);
    try {
      return (KnownRepositoryCache)XmlDocumentIo.fromDocument(
          XmlDocumentIo.read(file),
          store,
          DescriptionErrorHandler.getInstance());
    } catch (DataException | SettingsFormatException e) {
      ErrorReporter.report(e, file, log, brokenKeys);
    } catch (FileNotFoundException e) {
      ErrorReporter.report(e, file, log);
    }
    return new KnownRepositoryCache(file, store);
  }

  private KnownRepositoryCache(File file, ClassIdentifierRegistry store) {
    this.file = file;
    this.store = store;
  }

  @NotNull
  public synchronized Set<File> getKnownRoots() {
    return Collections.unmodifiableSet(new LinkedHashSet<>(this.knownRoots));
  }

  /**
   * Records the Git executable; returns whether it differs from the one recorded before.
   */
  public synchronized boolean updateGitExecutable(@Nullable File gitExecutable) {
    if (Objects.equals(this.gitExecutable, gitExecutable)) {
      return false;
    }
    this.gitExecutable = gitExecutable;
    return true;
  }

  public synchronized void save() throws IOException {
    try {
      SettingsDocument document = XmlDocumentIo.toDocument(this, "RepositoryCache", this.store);
      XmlDocumentIo.write(document, this.file);
    } catch (DataException e) {
      Assertions.exception(e);
    }
  }

  @NotNull
  private static ClassIdentifierRegistry createStore(File file) {
    DefaultRegistry registry = new DefaultRegistry();
    registry.register("RepositoryCache", KnownRepositoryCache.class, () -> new KnownRepositoryCache(file, registry));
    return registry;
  }

  @Override
  public synchronized void writeTo(@NotNull ValueWriter writer) throws DataException {
    writer.putString("gitExecutable", this.gitExecutable != null ? this.gitExecutable.getPath() : null);
    List<String> roots = new ArrayList<>();
    for (File root : this.knownRoots) {
      roots.add(root.getPath());
    }
    writer.putCollection("roots", roots);
  }

  @Override
  public synchronized void readFrom(@NotNull ValueReader reader) throws DataException {
    String executable = reader.getString("gitExecutable", null);
    this.gitExecutable = executable != null ? new File(executable) : null;
    this.knownRoots.clear();
    for (Object root : (Collection) reader.getCollection("roots", new ArrayList())) {
      this.knownRoots.add(new File((String) root));
    }
  }
}
