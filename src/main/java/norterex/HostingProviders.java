/*
 * Keeps the set of provider configurations and a fingerprint map, persisted together as one XML
 * file. A static list of providers, filled by initialize, controls what can be loaded. load
 * registers each provider with a per-file class registry and then deserializes the file through
 * that registry. Loading and saving go through readFrom and writeTo. Static helpers also keep a
 * per-installation id in its own file and filter providers by an experimental flag. initialize
 * must run before load, because createStorage and readFrom only know the providers already
 * registered.
 */
package norterex;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Represents a persistent list of configurations each associated with a provider. */
public final class HostingProviders implements Persistable, FingerprintStore {
    private static final Logger2 log = LoggerFactory.getLogger("norterex.hostingprovider");

    /**
     * Shared by every instance and only appended to, so calling initialize twice registers
     * providers twice.
     */
    private static final List providers = new ArrayList();
    private static Cancellable options;

    /**
     * Stays "0" until loadOrCreateInstanceId succeeds in reading or creating an id.
     */
    private static String instanceId = "0";
    private final EncryptedDictionary environment;
    private final Set settings;
    private final Map fingerprintMapping;

    private final File file;

    private final ClassIdentifierRegistry storage;

    private HostingProviders(File file, ClassIdentifierRegistry storage, @NotNull EncryptedDictionary environment) {
        this.settings = new HashSet();
        this.fingerprintMapping = new HashMap();
        this.file = file;
        this.storage = storage;
        this.environment = environment;
    }

    public static String getInstanceId() {
        return instanceId;
    }

    /**
     * An existing file's whole content becomes the id. Otherwise a random UUID is made and
     * written. A read failure leaves the previous id in place. A write failure keeps the new id in
     * memory only, so the next start generates another.
     */
    public static void loadOrCreateInstanceId(File settingsFile) {
        if (settingsFile.isFile()) {
            try {
                try (InputStream in = new FileInputStream(settingsFile)) {
                    instanceId = new String(FileUtils2.readAllBytes(in), StandardCharsets.UTF_8);
                }
            } catch (IOException e) {
                log.error(e.getMessage(), e);
            }
        } else {
            instanceId = UUID.randomUUID().toString();

            try (OutputStream out = new FileOutputStream(settingsFile)) {
                out.write(instanceId.getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                log.error(e.getMessage(), e);
            }
        }
    }

    public static void initialize(Cancellable options, @NotNull RevisionOperations... revisionOperations) {
        HostingProviders.options = options;
        Collections.addAll(providers, revisionOperations);
    }

    /**
     * If reading fails, the error is reported and an empty instance bound to the same file and
     * registry is returned, so a later save still writes to that file.
     */
    public static HostingProviders load(@NotNull File file, @NotNull EncryptedDictionary environment, @NotNull Set activeSettings) {
        ClassIdentifierRegistry registry = createStorage(file, environment);
        HostingProviders result = new HostingProviders(file, registry, environment);

        try {
            result = (HostingProviders)XmlDocumentIo.fromDocument(XmlDocumentIo.read(file), registry, DescriptionErrorHandler.getInstance());
        } catch (DataException | SettingsFormatException e) {
            ErrorReporter.report(e, file, log, activeSettings);
        } catch (FileNotFoundException e) {
            ErrorReporter.report(e, file, log);
        }

        return result;
    }

    public static List<RevisionOperations> getEnabledProviders() {
        // The options flag, when set, lets experimental providers through; otherwise only
        // non-experimental ones are returned, in registration order.
        boolean experimentalEnabled = options.isCancelled();
        List result = new ArrayList();

        for (Object o : providers) {
            RevisionOperations op = (RevisionOperations)o;
            if (experimentalEnabled || !op.isExperimental()) {
                result.add(op);
            }
        }

        return result;
    }

    @NotNull
    public static RevisionOperations getProvider(@NotNull String name) {
        Iterator iterator = providers.iterator();

        RevisionOperations ops;
        do {
            if (!iterator.hasNext()) {
                throw new RegistrationException();
            }

            Object provider = iterator.next();
            ops = (RevisionOperations)provider;
        } while(!ops.getName().equals(name));

        return ops;
    }

    @Override
    @Nullable
    public String getFingerprint(@NotNull String key) {
        return (String)this.fingerprintMapping.get(key);
    }

    @Override
    public void putFingerprint(@NotNull String key, @NotNull String value) {
        this.fingerprintMapping.put(key, value);
    }

    public EncryptedDictionary getEnvironment() {
        return this.environment;
    }

    /**
     * Returns a copy, so callers changing it do not alter the stored set; use setSettings,
     * addSettings or removeSettings for that.
     */
    public Set<Configuration> getSettings() {
        return new HashSet(this.settings);
    }

    public void setSettings(@NotNull Set active) {
        this.settings.clear();
        this.settings.addAll(active);
    }

    @NotNull
    public Set findSettings(@NotNull String provider, @Nullable Class settingsClass) {
        Set result = new HashSet();
        Iterator iterator = this.settings.iterator();

        while(iterator.hasNext()) {
            Configuration s = (Configuration)iterator.next();
            if (Objects.equals(provider, s.getTypeName())) {
                if (settingsClass != null && !settingsClass.isInstance(s)) {
                    log.debug("Settings object " + s + " for provider " + provider + " is of wrong class.");
                } else {
                    result.add(s);
                }
            }
        }

        return result;
    }

    @NotNull
    public CloneSession createConfigurator() {
        CloneSession result = new CloneSession(this, this.storage);
        return result;
    }

    /**
     * DataException from serializing is passed to Assertions, while I/O errors from writing
     * propagate to the caller.
     */
    public void save() throws IOException {
        try {
            XmlDocumentIo.write(XmlDocumentIo.toDocument(this, "HostingProviders", this.storage), this.file);
        } catch (DataException e) {
            Assertions.exception(e);
        }

    }

    public void addSettings(Configuration settings) {
        this.settings.add(settings);
    }

    public void removeSettings(Configuration settings) {
        this.settings.remove(settings);
    }

    /**
     * The registry's factory for "HostingProviderSettings" builds instances bound to this file and
     * environment. Each registered provider then adds its own types to the registry.
     */
    private static ClassIdentifierRegistry createStorage(File file, @NotNull EncryptedDictionary environment) {
        DefaultRegistry result = new DefaultRegistry();
        result.register("HostingProviderSettings", HostingProviders.class, () -> {
            return new HostingProviders(file, result, environment);
        });

        for (Object provider : providers) {
            RevisionOperations ops = (RevisionOperations)provider;
            ops.onChange(result, environment);
        }

        return result;
    }

    @Override
    public void writeTo(@NotNull ValueWriter writer) throws DataException {
        // Groups setting names by type name so each type gets one "ids-<type>" list, e.g. type
        // "bitbucket" with names "a" and "b" gives ids-bitbucket=[a, b].
        FileSet withIds = FileSet.create();
        Set settings = this.getSettings();
        Iterator iterator = settings.iterator();

        while(iterator.hasNext()) {
            Configuration s = (Configuration)iterator.next();
            String id = s.getName();
            if (id != null) {
                withIds.put(s.getTypeName(), id);
            } else {
                log.debug("Settings object '" + s + "' skipped because it has no name set.");
            }
        }

        String id;
        // Type names are written in sorted order so the output is stable across runs despite the
        // unordered set; each list is written after its key is read.
        for(iterator = CollectionUtils.naturalSortedCopy(withIds.keySet()).iterator(); iterator.hasNext(); writer.putCollection("ids-" + id, withIds.get(id))) {
            id = (String)iterator.next();
        }

        iterator = settings.iterator();

        while(iterator.hasNext()) {
            Configuration s = (Configuration)iterator.next();
            // Each setting is stored under "<type>-<name>", the key that readFrom rebuilds from a
            // provider name and an id.
            writer.putPersistable(s.getTypeName() + "-" + s.getName(), s);
        }

        SettingsCodec.writeStringMap(this.fingerprintMapping, writer, "fingerprintMapping");
    }

    @Override
    public void readFrom(@NotNull ValueReader reader) throws DataException {
        // Clearing first makes reading replace the current settings rather than merge into them.
        this.settings.clear();
        List codebases = new ArrayList();
        // The plain "ids" list with "provider-" keys is read first; only CodebaseSettings with
        // both a domain and a user name are kept, and their id becomes both name and label.
        reader.getCollection("ids", codebases);
        Iterator iterator = codebases.iterator();

        while(iterator.hasNext()) {
            String name = (String)iterator.next();
            Persistable p = reader.getPersistable("provider-" + name, (Persistable)null);
            if (p instanceof CodebaseSettings) {
                CodebaseSettings s = (CodebaseSettings)p;
                if (s.getDomain() != null && s.getUserName() != null) {
                    s.setLabel(name);
                    s.setName(name);
                    this.settings.add(s);
                }
            }
        }

        // Only type names equal to a registered provider's name are read back, so settings of
        // unregistered types are dropped on load.
        iterator = providers.iterator();

        while(iterator.hasNext()) {
            Object provider = iterator.next();
            RevisionOperations ops = (RevisionOperations)provider;
            codebases.clear();
            String ext = ops.getName();
            reader.getCollection("ids-" + ext, codebases);
            Iterator idIterator = codebases.iterator();

            while(idIterator.hasNext()) {
                String name = (String)idIterator.next();
                Persistable p = reader.getPersistable(ext + "-" + name, (Persistable)null);
                if (p instanceof Configuration) {
                    // Codebase settings read this way take the provider's name as their label.
                    if (p instanceof CodebaseSettings) {
                        ((CodebaseSettings)p).setLabel(ext);
                    }

                    this.settings.add((Configuration)p);
                }
            }
        }

        SettingsCodec.readStringMap(this.fingerprintMapping, reader, "fingerprintMapping");
    }

}
