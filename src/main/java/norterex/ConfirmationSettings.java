/*
 * Stores per-key boolean suppression flags for confirmations in a MapSettings and persists them as
 * an XML document in one file. load builds a registry that maps the name Confirmations to this
 * class and reads the file through XmlDocumentIo with it. If reading raises one of the caught
 * errors, load falls back to a fresh empty instance. save writes the map back under the root name
 * UiConfig, and writeTo and readFrom connect the map to the writer and reader used in that
 * conversion.
 */
package norterex;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class ConfirmationSettings implements Persistable, SuppressionStore {
  private static final Logger2 log = LoggerFactory.getLogger("norterex.settings");
  private final MapSettings settings = new MapSettings();
  private final File file;
  private final ClassIdentifierRegistry store;

  @NotNull
  public static ConfirmationSettings load(@NotNull File file, @NotNull Set knownKeys) {
    if (file == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    } else if (knownKeys == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
    }
    // The registry is built before reading because conversion, save and copy all need it, and the
    // instance returned keeps it.
    ClassIdentifierRegistry store = createStore(file);
    try {
      return (ConfirmationSettings)XmlDocumentIo.fromDocument(
          XmlDocumentIo.read(file),
          store,
          DescriptionErrorHandler.getInstance());
    } catch (DataException | SettingsFormatException e) {
      // Format and data errors are reported together with the known keys, and a missing file is
      // reported without them; in both cases loading continues with empty settings.
      ErrorReporter.report(e, file, log, knownKeys);
    } catch (FileNotFoundException e) {
      ErrorReporter.report(e, file, log);
    }
    // The file could not be read, so start with empty settings.
    ConfirmationSettings created = new ConfirmationSettings(file, store);
    if (created != null) {
      return created;
    } else {
      throw new IllegalStateException(String.format("@NotNull method must not return null"));
    }
  }

  private ConfirmationSettings(File file, ClassIdentifierRegistry store) {
    this.file = file;
    this.store = store;
  }

  public boolean isSuppressed(@NotNull String key, boolean defaultValue) {
    if (key == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    } else {
      // Returns defaultValue when the key has no stored flag.
      return this.settings.getBoolean(key, defaultValue);
    }
  }

  public void setSuppressed(@NotNull String key, boolean suppressed) {
    if (key == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    } else {
      this.settings.setBoolean(key, suppressed);
    }
  }

  public void save() throws IOException {
    try {
      SettingsDocument document = XmlDocumentIo.toDocument(this, "UiConfig", this.store);
      XmlDocumentIo.write(document, this.file);
    } catch (DataException e) {
      // A conversion error goes to Assertions instead of being thrown, while an IOException from
      // writing the file still reaches the caller.
      Assertions.exception(e);
    }

  }

  public void reset() {
    // Clears the flags in memory only; the file keeps its contents until the next save.
    this.settings.clear();
  }

  public ConfirmationSettings copy() {
    return (ConfirmationSettings)ObjectCloner.cloneWith(this, this.store);
  }

  @NotNull
  private static ClassIdentifierRegistry createStore(File file) {
    DefaultRegistry registry = new DefaultRegistry();
    // The factory binds each new instance to the same file and registry, so an object created
    // while reading or copying saves back to that file.
    registry.register("Confirmations", ConfirmationSettings.class, () -> {
      return new ConfirmationSettings(file, registry);
    });
    if (registry != null) {
      return registry;
    } else {
      throw new IllegalStateException(String.format("@NotNull method must not return null"));
    }
  }

  public void writeTo(@NotNull ValueWriter valueWriter) throws DataException {
    if (valueWriter == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    } else {
      this.settings.save(valueWriter);
    }
  }

  public void readFrom(@NotNull ValueReader valueReader) throws DataException {
    if (valueReader == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    } else {
      this.settings.load(valueReader);
    }
  }
}
