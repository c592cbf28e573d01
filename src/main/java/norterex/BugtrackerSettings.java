/*
 * Loads, holds and saves the bug tracker settings: credentials, trusted SSL server fingerprints,
 * SSL client certificates and free-form string key/value pairs. loadOrCreate builds a registry of
 * factories and lets XmlDocumentIo rebuild an instance from the XML file, keeping a freshly built
 * empty instance when a caught read or format error occurs. Lookups and edits are synchronized on
 * the instance, and writeTo/readFrom move the four collections to and from named entries.
 * Credentials match a URL exactly, while fingerprints and certificates match when their URL's
 * slash-separated segments start the requested URL.
 */
package norterex;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Settings for the Bugtracker feature.
 */
public final class BugtrackerSettings implements Persistable {
    private static final Logger2 log = LoggerFactory.getLogger("sc.bugtracker");

    /** The settings' file. */
    private final File file;

    /** The class registry. */
    private final ClassIdentifierRegistry store;

    /** The context. */
    private final AppContext2 environment;

    /** The settings directory. */
    private final File directory;

    /** Additional key value pairs. */
    private final Map keyValues;

    /** The passwords. */
    private final List passwords;

    /**
     * Trusted server fingerprints, searched in insertion order by path prefix; addSslFingerprint
     * keeps at most one per exact URL.
     */
    private final List sslFingerprints;

    /**
     * Client certificates, kept and searched the same way as the fingerprints.
     */
    private final List sslCertificates;

    /*
     * Creates an instance of BugtrackerSettings.
     * Returns the default settings if these could not be loaded.
     */
    public static BugtrackerSettings loadOrCreate(@NotNull File file, EncryptedDictionary passwordStore,
            @NotNull Set previousErrors) {
        File directory = file.getParentFile();
        ClassIdentifierRegistry store = createStore(file, passwordStore, directory);
        // This default instance is what the caller gets when loading fails; it shares file,
        // registry, context and directory with the ones the registry factory would build.
        BugtrackerSettings settings = new BugtrackerSettings(file, store, passwordStore, directory);

        try {
            // The cast relies on the document's root having been created from the
            // "BugtrackerSettings" registration made in createStore, the same name save writes.
            settings = (BugtrackerSettings) XmlDocumentIo.fromDocument(readSettingsFile(file), store,
                    DescriptionErrorHandler.getInstance());
        }
        catch (DataException | SettingsFormatException e) {
            // Data and format errors pass previousErrors to the reporter; the missing-file case
            // below does not.
            ErrorReporter.report(e, file, log, previousErrors);
        }
        catch (FileNotFoundException e) {
            // This is reached only when both the named file and the fallback file name are
            // missing, since readSettingsFile retries once.
            ErrorReporter.report(e, file, log);
        }

        return settings;
    }

    private BugtrackerSettings(@NotNull File file, @NotNull ClassIdentifierRegistry store,
            @NotNull AppContext2 environment, @NotNull File directory) {
        this.passwords = new ArrayList();
        this.sslFingerprints = new ArrayList();
        this.sslCertificates = new ArrayList();
        this.keyValues = new HashMap();

        this.file = file;
        this.store = store;
        this.environment = environment;
        this.directory = directory;
    }

    public AppContext2 getEnvironment() {
        return this.environment;
    }

    public File getDirectory() {
        return this.directory;
    }

    public synchronized @Nullable BugtrackerCredentials findPassword(@NotNull String url) {
        log.debug("Get password for '" + url + "'.");

        // Linear scan returning the first exact URL match via Objects.equals, so a null url
        // matches an entry whose URL is null; returns null when nothing matches.
        for (BugtrackerCredentials password : (List<BugtrackerCredentials>) this.passwords) {
            if (Objects.equals(url, password.getUrl()))
                return password;
        }

        return null;
    }

    public synchronized void addPassword(@NotNull BugtrackerCredentials password) {
        String url = password.getUrl();

        log.debug("Add password for '" + url + "'.");

        // The check is by identity: the same object already stored is left in place, while an
        // equal but distinct object still replaces it. Calling the other synchronized methods here
        // is possible because the lock is reentrant.
        if (findPassword(url) == password)
            return;

        // remove previous
        removePassword(url);

        // Removing every entry with this URL first keeps at most one credential per URL; the new
        // entry goes to the end of the list.
        this.passwords.add(password);
    }

    public synchronized void removePassword(@NotNull String url) {
        log.debug("Remove password for '" + url + "'.");

        // Iterator.remove lets entries be dropped during the walk without a
        // ConcurrentModificationException, and every match is removed, not just the first.
        Iterator iterator = this.passwords.iterator();
        while (iterator.hasNext()) {
            BugtrackerCredentials entry = (BugtrackerCredentials) iterator.next();

            if (Objects.equals(url, entry.getUrl()))
                iterator.remove();
        }
    }

    public synchronized @Nullable BugtrackerSslCertificate findSslCertificate(String url) {

        // The first certificate in insertion order whose URL segments start url wins, so a shorter
        // prefix added earlier is returned ahead of a more specific one added later. Stored URLs
        // must be non-null for split to work; readFrom drops certificates without one.
        for (BugtrackerSslCertificate certificate : (List<BugtrackerSslCertificate>) this.sslCertificates) {
            if (isPathPrefix(certificate.getUrl(), url))
                return certificate;
        }

        return null;
    }
    
    public synchronized void addSslCertificate(BugtrackerSslCertificate certificate) {
        // Only an exact URL duplicate is replaced; a certificate for a prefix or a longer path
        // stays in the list.
        removeSslCertificate(certificate.getUrl());

        this.sslCertificates.add(certificate);

    }

    public synchronized void removeSslCertificate(String url) {

        Iterator iterator = this.sslCertificates.iterator();
        while (iterator.hasNext()) {
            BugtrackerSslCertificate certificate = (BugtrackerSslCertificate) iterator.next();

            if (Objects.equals(certificate.getUrl(), url))
                iterator.remove();
        }

    }

    public synchronized @Nullable BugtrackerSslFingerprint findSslFingerprint(String url) {

        // Matching works as in findSslCertificate: the first entry whose URL segments prefix url
        // is returned, else null.
        for (BugtrackerSslFingerprint fingerprint : (List<BugtrackerSslFingerprint>) this.sslFingerprints) {
            if (isPathPrefix(fingerprint.getUrl(), url))
                return fingerprint;
        }

        return null;
    }

    public synchronized void addSslFingerprint(BugtrackerSslFingerprint fingerprint) {
        // Replaces any fingerprint for the same exact URL, then appends the new one.
        removeSslFingerprint(fingerprint.getUrl());

        this.sslFingerprints.add(fingerprint);

    }

    public synchronized void removeSslFingerprint(String url) {

        Iterator iterator = this.sslFingerprints.iterator();
        while (iterator.hasNext()) {
            BugtrackerSslFingerprint fingerprint = (BugtrackerSslFingerprint) iterator.next();

            if (Objects.equals(fingerprint.getUrl(), url))
                iterator.remove();
        }

    }

    public synchronized String getKeyValue(String key) {
        // Returns null for a key that was never set or was missing from the file.
        return (String) this.keyValues.get(key);
    }

    public synchronized void setKeyValue(String key, String value) {
        this.keyValues.put(key, value);
    }

    /**
     * Writes the settings.
     */
    public synchronized void save() throws IOException {
        // A DataException from building the document goes to Assertions.exception instead of the
        // caller, while an IOException from writing the file does propagate.
        try {
            SettingsDocument document = XmlDocumentIo.toDocument(this, "BugtrackerSettings", this.store);
            XmlDocumentIo.write(document, this.file);
        }
        catch (DataException rt) {
            Assertions.exception(rt);
        }
    }

    /**
     * Loads and returns the settings XML file.
     *
     * @param  file         the settings file to read.
     * @return the settings document.
     * @throws SettingsFormatException settings corrupt.
     * @throws FileNotFoundException   file not found.
     */
    private static SettingsDocument readSettingsFile(@NotNull File file) throws FileNotFoundException, SettingsFormatException {
        try {
            // If the file is missing, one retry reads "bucktracker-settings.xml" from the same
            // directory; a second FileNotFoundException propagates to the caller.
            return XmlDocumentIo.read(file);
        }
        catch (FileNotFoundException e) {
            // fall back to the misspelled file name in the same directory
            file = new File(file.getParentFile(), "bucktracker-settings.xml");
            return XmlDocumentIo.read(file);
        }
    }

    /**
     * Creates the class registry for the settings.
     *
     * @param  file          the settings file.
     * @param  environment   the context.
     * @param  directory     the settings directory.
     * @return the generated class registry.
     */
    private static @NotNull ClassIdentifierRegistry createStore(final File file, final AppContext2 environment,
            final File directory) {
        // Each factory captures file, context and directory so that objects created while reading
        // get the same context; the settings factory also captures this very registry.
        DefaultRegistry store = new DefaultRegistry();

        store.register("BugtrackerSettings", BugtrackerSettings.class,
                () -> new BugtrackerSettings(file, store, environment, directory));

        store.register("BugtrackerCredentials", BugtrackerCredentials.class,
                () -> BugtrackerCredentials.create(environment));
        
        store.register("BugtrackerSslFingerprint", BugtrackerSslFingerprint.class,
                () -> BugtrackerSslFingerprint.createEmpty());
        
        store.register("BugtrackerSslCertificate", BugtrackerSslCertificate.class,
                () -> BugtrackerSslCertificate.create(environment));

        return store;
    }


    /*
     * Checks whether the "/"-separated segments of prefix start the given string.
     */
    private static boolean isPathPrefix(String prefix, String string) {
        String[] prefixTokens = prefix.split("/");
        String[] urlTokens = string.split("/");

        // A URL with fewer segments than the prefix cannot start with it.
        if (urlTokens.length < prefixTokens.length)
            return false;

        for (int i = 0; i < prefixTokens.length; i++) {
            if (!prefixTokens[i].equals(urlTokens[i]))
                return false;
        }

        return true;
    }

    @Override
    public void writeTo(@NotNull ValueWriter writer) throws DataException {
        // These names must stay in step with the ones readFrom reads back.
        writer.putList("passwords", this.passwords);
        writer.putList("sslFingerprints", this.sslFingerprints);
        writer.putList("sslClientCertificates", this.sslCertificates);

        // Key names are written as a naturally sorted list, and each value goes under "key-" plus
        // its name, which is how readFrom finds it again.
        writer.putCollection("keys", CollectionUtils.naturalSortedCopy(this.keyValues.keySet()));

        for (String key : (Set<String>) this.keyValues.keySet()) {
            writer.putString("key-" + key, (String) this.keyValues.get(key));
        }
    }

    @Override
    public void readFrom(@NotNull ValueReader reader) throws DataException {
        // Null entries are removed after loading; credentials are not filtered with isComplete,
        // unlike fingerprints and certificates.
        reader.getList("passwords", this.passwords);
        for (Iterator i = this.passwords.iterator(); i.hasNext();) {
            BugtrackerCredentials password = (BugtrackerCredentials) i.next();

            if (password == null)
                i.remove();
        }

        // load ssl fingerprints
        reader.getList("sslFingerprints", this.sslFingerprints);
        for (Iterator iterator = this.sslFingerprints.iterator(); iterator.hasNext();) {
            BugtrackerSslFingerprint fingerprint = (BugtrackerSslFingerprint) iterator.next();

            // Entries lacking a URL, MD5 or SHA value are logged and dropped; null entries are
            // dropped without a log line.
            if (fingerprint == null || !fingerprint.isComplete()) {
                if (fingerprint != null)
                    log.debug("Removing SSL fingerprint for " + fingerprint.getUrl() + " (invalid)");
                iterator.remove();
            }
        }
        
        // load ssl certificates
        reader.getList("sslClientCertificates", this.sslCertificates);
        for (Iterator iterator = this.sslCertificates.iterator(); iterator.hasNext();) {
            BugtrackerSslCertificate certificate = (BugtrackerSslCertificate) iterator.next();

            // Certificates lacking a URL or a file are logged and dropped; null entries are
            // dropped silently.
            if (certificate == null || !certificate.isComplete()) {
                if (certificate != null)
                    log.debug("Removing SSL certificate for " + certificate.getUrl() + " (invalid)");
                iterator.remove();
            }
        }

        // load key values
        this.keyValues.clear();

        // The map was just cleared, so the default passed to getString is null unless a key
        // appears twice in the list, in which case the value stored on its first pass becomes the
        // default.
        ArrayList keys = (ArrayList) reader.getCollection("keys", new ArrayList());
        for (Iterator i = keys.iterator(); i.hasNext();) {
            String key = (String) i.next();

            String value = reader.getString("key-" + key, (String)this.keyValues.get(key));
            this.keyValues.put(key, value);
        }
    }

}
