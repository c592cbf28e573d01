/*
 * Persists six kinds of credentials in an XML settings file: private key files, SSH logins, HTTP
 * passwords, and three SVN lists (repository passwords, SSL client certificates and SSL
 * fingerprints). load builds a registry that maps XML element names to factories, parses the file
 * into a store, and falls back to an empty store if reading fails. readFrom drops invalid entries
 * and marks the survivors accepted or trusted. writeTo prunes entries that are not accepted and
 * keys nothing refers to before writing. The three SVN lists are keyed by realm: adding replaces
 * an entry with the same realm and re-sorts the list, and lookups match realms as '/'-segment
 * prefixes of a URL. Public mutators synchronize on the store, and the entry objects lock the same
 * monitor.
 */
package norterex;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import com.miratra.dvcs.transport.ssh.SshCredentials;
import com.miratra.hgapp.file.state.transport.HgTransportConfig;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CredentialsXmlStore
        implements HgTransportConfig, EntryRegistry {
  private static final Logger2 LOG = LoggerFactory.getLogger("norterex.transport");

  /**
   * Raw lists, package-visible so that the entry objects can remove items directly while holding
   * this store's lock.
   */
  final List privateKeys;
  final List sshCredentials;
  final List httpPasswords;

  /**
   * These three lists hold realm-keyed SVN entries. addSorted keeps each one sorted by
   * CredentialRealmComparator with one entry per exact realm.
   */
  final List svnRepositoryCredentials;
  final List svnSslClientCertificates;
  final List svnSslFingerprints;

  private final File file;

  private final ClassIdentifierRegistry persister;

  private final AppContext2 settings;

  /**
   * Read failures of the three caught kinds are reported rather than thrown, and the caller then
   * receives the empty store built before parsing. The set argument is forwarded to the reporter
   * for the data and format errors only.
   */
  public static CredentialsXmlStore load(@NotNull File file, EncryptedDictionary dictionary, @NotNull Set set) {
    if (file == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    if (set == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
    }
    ClassIdentifierRegistry persister = createPersister(file, dictionary);
    // This empty store is built first so there is a usable result even when the file is missing or
    // malformed.
    CredentialsXmlStore store = new CredentialsXmlStore(file, persister, dictionary);
    try {
      SettingsDocument node = XmlDocumentIo.read(file);
      // On success the parsed object replaces the empty one. It comes from the registry's
      // CredentialMappings factory, so it shares the same file, registry and context.
      store = (CredentialsXmlStore) XmlDocumentIo.fromDocument(node, persister,
              DescriptionErrorHandler.getInstance());
      LOG.debug(store.sshCredentials.size() + " SSH credentials read.");
    } catch (DataException e) {
      ErrorReporter.report(e, file, LOG, set);
    } catch (SettingsFormatException e) {
      ErrorReporter.report(e, file, LOG, set);
    } catch (FileNotFoundException e) {
      ErrorReporter.report(e, file, LOG);
    }
    return store;
  }

  private CredentialsXmlStore(@NotNull File file, @NotNull ClassIdentifierRegistry persister, @NotNull AppContext2 settings) {
    if (file == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    if (persister == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
    }
    if (settings == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
    }
    privateKeys = new ArrayList<>();
    sshCredentials = new ArrayList<>();
    httpPasswords = new ArrayList<>();

    svnRepositoryCredentials = new ArrayList<>();
    svnSslClientCertificates = new ArrayList<>();
    svnSslFingerprints = new ArrayList<>();
    this.file = file;
    this.persister = persister;
    this.settings = settings;
  }

  @Override
  public synchronized KeyFileCredential openForFile(File file) {
    for (KeyFileCredential key : (List<KeyFileCredential>) (privateKeys)) {
      if (key.matchesFile(file)) {
        return key;
      }
    }
    // A file that no stored key matches gets a new key, which is kept. A second call for the same
    // file then returns that same object rather than a fresh one.
    KeyFileCredential key = KeyFileCredential.create(settings, file);
    privateKeys.add(key);
    return key;
  }

  @Override
  public AppContext2 getContext() {
    return settings;
  }

  @Override
  @Nullable
  public synchronized SshCredentials findCredential(String userName, String host) {
    // A null user name matches any user on the host. When several match, the earliest in list
    // order is returned.
    for (SshCredentials credential : (List<SshCredentials>) (sshCredentials)) {
      if ((userName == null || Objects.equals(userName, credential.getUserName())) &&
              Objects.equals(host, credential.getServerName())) {
        return credential;
      }
    }
    return null;
  }

  @Override
  public synchronized void storeCredential(SshCredentials credential) {
    // Every credential with the same user and server is removed first. The new one is then
    // appended, so at most one entry per user/server pair remains.
    Iterator iterator = sshCredentials.iterator();
    while (iterator.hasNext()) {
      SshCredentials existing = (SshCredentials) (iterator.next());
      if (Objects.equals(credential.getUserName(), existing.getUserName()) &&
              Objects.equals(credential.getServerName(), existing.getServerName())) {
        iterator.remove();
      }
    }
    sshCredentials.add(credential);
  }

  @Override
  @Nullable
  public synchronized StoredCredentials find(@NotNull String remoteId) {
    if (remoteId == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    LOG.debug("Get http password for '" + remoteId + "'.");
    if (LOG.isTraceEnabled()) {
      logKnownPasswords();
    }
    for (StoredCredentials password : (List<StoredCredentials>) (httpPasswords)) {
      if (Objects.equals(remoteId, password.getRemoteId())) {
        return password;
      }
    }
    return null;
  }

  @Override
  public synchronized void store(@NotNull StoredCredentials password) {
    if (password == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    String remoteId = password.getRemoteId();
    LOG.debug("Add http password for '" + remoteId + "'.");
    // The comparison is by identity: storing the exact object already found for this remote only
    // logs. An equal but different object still replaces the old entry.
    if (find(remoteId) == password) {
      LOG.debug(" ... already known.");
      logKnownPasswords();
      return;
    }
    // Removes every password for this remote id before appending, which keeps one password per
    // remote.
    forget(remoteId);
    httpPasswords.add(password);
    logKnownPasswords();
  }

  @Override
  public synchronized void forget(@NotNull String remoteId) {
    if (remoteId == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    LOG.debug("Remove http password for '" + remoteId + "'.");
    Iterator iterator = httpPasswords.iterator();
    while (iterator.hasNext()) {
      if (Objects.equals(remoteId, ((StoredCredentials) (iterator.next())).getRemoteId())) {
        iterator.remove();
      }
    }
    logKnownPasswords();
  }

  @Override
  @Nullable
  public synchronized SvnPasswordCredential getEntry(String url) {
    // The url must not be null; findByPrefix rejects it. The same realm lookup serves client
    // certificates and fingerprints below.
    return (SvnPasswordCredential) (
            findByPrefix(url, svnRepositoryCredentials));
  }

  @Override
  public synchronized void addEntry(SvnPasswordCredential credential) {
    addSorted(credential, svnRepositoryCredentials);
  }

  @Override
  public synchronized void removeEntry(String url) {
    removeByUrl(url, svnRepositoryCredentials);
  }

  @Override
  @Nullable
  public synchronized PrivateKeyCredentials getFileEntry(String url) {
    return (PrivateKeyCredentials) (
            findByPrefix(url, svnSslClientCertificates));
  }

  @Override
  public synchronized void addFileEntry(PrivateKeyCredentials certificate) {
    addSorted(certificate, svnSslClientCertificates);
  }

  @Override
  public synchronized void removeFileEntry(String url) {
    removeByUrl(url, svnSslClientCertificates);
  }

  @Override
  @Nullable
  public synchronized CertificateCredentials getDirEntry(String url) {
    return (CertificateCredentials) (
            findByPrefix(url, svnSslFingerprints));
  }

  @Override
  public synchronized void addDirEntry(CertificateCredentials fingerprint) {
    addSorted(fingerprint, svnSslFingerprints);
  }

  @Override
  public synchronized void removeDirEntry(String url) {
    removeByUrl(url, svnSslFingerprints);
  }

  @Override
  public synchronized List findEntriesFor(PathPrefixMap pathMap) {
    List entries = new ArrayList();
    for (SshCredentials sshCredential : (List<SshCredentials>) (sshCredentials)) {
      entries.add(new SshCredentialEntry(this, sshCredential, pathMap));
    }
    for (StoredCredentials password : (List<StoredCredentials>) (httpPasswords)) {
      entries.add(new HttpPasswordEntry(this, password));
    }
    // These two maps are created once and shared by every SVN item built in the loop, so all items
    // see the certificate and fingerprint links made for the others as well.
    FileSet certMap = FileSet.create();
    FileSet fingerprintMap = FileSet.create();
    for (SvnPasswordCredential svnCredential : (List<SvnPasswordCredential>) (svnRepositoryCredentials)) {
      String realm = svnCredential.getRealm();
      StringBuilder builder = new StringBuilder();
      String userName = svnCredential.getUsername();
      if (userName != null) {
        builder.append("user: ");
        builder.append(userName);
      }
      Set certificates = new HashSet();
      for (PrivateKeyCredentials certificate : (List<PrivateKeyCredentials>) (svnSslClientCertificates)) {
        KeyFileCredential key = certificate.getPrivateKey();
        // This is a plain character prefix, unlike the segment match used by findByPrefix.
        // Certificates without a private key are skipped entirely, so they are neither linked nor
        // shown in the text.
        if (key != null && realm.startsWith(certificate.getRealm())) {
          certificates.add(certificate);
          certMap.put(certificate, svnCredential);
          if (builder.length() > 0) {
            builder.append(", ");
          }
          builder.append("client certificate: ");
          // With user "u" and one certificate, the text reads "user: u, client certificate: <local
          // path>". The comma is added only when text already exists.
          builder.append(pathMap.toLocalPath(key.getValue().getAbsolutePath()));
        }
      }
      Set fingerprints = new HashSet();
      for (CertificateCredentials fingerprint : (List<CertificateCredentials>) (svnSslFingerprints)) {
        // Fingerprints are linked by the same character-prefix rule but add nothing to the
        // description text.
        if (realm.startsWith(fingerprint.getRealm())) {
          fingerprints.add(fingerprint);
          fingerprintMap.put(fingerprint, svnCredential);
        }
      }
      entries.add(new SvnItem(this, realm, builder, svnCredential, certificates, certMap, fingerprints, fingerprintMap));
    }

    return entries;
  }

  @Override
  public synchronized void clear() {
    privateKeys.clear();
    sshCredentials.clear();
    httpPasswords.clear();

    svnRepositoryCredentials.clear();
    svnSslClientCertificates.clear();
    svnSslFingerprints.clear();
  }

  public synchronized void save()
          throws IOException {
    try {
      SettingsDocument node = XmlDocumentIo.toDocument(this, "CredentialMappings",
              persister);
      XmlDocumentIo.write(node, file);
    } catch (DataException rt) {
      // A DataException during serialization is handed to Assertions instead of being thrown as an
      // IOException.
      Assertions.exception(rt);
    }
  }

  @NotNull
  public List getHttpPasswords() {
    // The result is a read-only view, so it reflects later changes to the list. This getter is not
    // synchronized.
    List passwords = Collections.unmodifiableList(httpPasswords);
    if (passwords == null) {
      throw new IllegalStateException(String.format("@NotNull method must not return null"));
    }
    return passwords;
  }

  /**
   * HTTP passwords and fingerprints are never pruned here. Keys are checked last so that keys
   * referenced only by SSH or certificate entries removed above count as unused.
   */
  private void pruneRejected() {
    for (Iterator<SshCredentials> iterator = sshCredentials.iterator();
         iterator.hasNext(); ) {
      SshCredentials credential = iterator.next();
      if (!credential.isAccepted()) {
        LOG.debug("Removing SSH credentials for " + credential.getServerName() +
                " (not accepted)");
        iterator.remove();
      }
    }
    for (Iterator<SvnPasswordCredential> iterator = svnRepositoryCredentials.iterator();
         iterator.hasNext(); ) {
      SvnPasswordCredential svnCredential = iterator.next();
      if (!svnCredential.isAccepted()) {
        LOG.debug("Removing SVN credentials for " + svnCredential.getRealm() +
                " (not accepted)");
        iterator.remove();
      }
    }
    for (Iterator<PrivateKeyCredentials> iterator = svnSslClientCertificates.iterator();
         iterator.hasNext(); ) {
      PrivateKeyCredentials certificate = iterator.next();
      if (!certificate.isTrusted()) {
        LOG.debug("Removing SSL credentials for " + certificate.getRealm() +
                " (not accepted)");
        iterator.remove();
      }
    }
    for (Iterator<KeyFileCredential> iterator = privateKeys.iterator();
         iterator.hasNext(); ) {
      KeyFileCredential key = iterator.next();
      if (!isKeyInUse(key)) {
        LOG.debug("Removing SSL private key " + key.getValue() +
                " (unused)");
        iterator.remove();
      }
    }
  }

  boolean isKeyInUse(KeyFileCredential key) {
    for (SshCredentials ssh : (List<SshCredentials>) (sshCredentials)) {
      // The match is by identity, not equality. Only SSH credentials and client certificates count
      // as users of a key; fingerprints and SVN passwords do not.
      if (ssh.getPrivateKey() == key) {
        return true;
      }
    }
    for (PrivateKeyCredentials privateKey : (List<PrivateKeyCredentials>) (svnSslClientCertificates)) {
      if (privateKey.getPrivateKey() == key) {
        return true;
      }
    }
    return false;
  }

  private void logKnownPasswords() {
    LOG.debug("Known http passwords:");
    // The header line is sent every time, but the per-password lines are only built when debug is
    // enabled, which avoids string building otherwise.
    if (LOG.isDebugEnabled()) {
      for (StoredCredentials password : (List<StoredCredentials>) (httpPasswords)) {
        LOG.debug(
                "  '" + password.getRemoteId() + "'" +
                        " user=" + password.getUserName() +
                        " passwordKnown=" + password.getPassword().isEnabled() +
                        " passwordStored=" + password.getPassword().isLocked());
      }
    }
  }

  @NotNull
  private static ClassIdentifierRegistry createPersister(File file, AppContext2 context) {
    DefaultRegistry registry = new DefaultRegistry();
    registry.registerName("Passphrase");
    registry.register("CredentialMappings",
            CredentialsXmlStore.class, () -> new CredentialsXmlStore(file, registry, context));
    registry.register("PrivateKeyCredential",
            KeyFileCredential.class, () -> KeyFileCredential.create(context));
    registry.register("SshCredential",
            SshCredentials.class, () -> SshCredentials.forHost(context));
    registry.register("SgAskedPassword",
            StoredCredentials.class, () -> StoredCredentials.forRemote(context));

    // legacy element name, read as SSH credential
    registry.register("UserServerCredential", () -> SshCredentials.forHost(context));
    registry.register("SvnRepositoryCredential",
            SvnPasswordCredential.class, () -> SvnPasswordCredential.create(context));
    registry.register("SvnSslFingerprint",
            CertificateCredentials.class, () -> CertificateCredentials.createEmpty());
    registry.register("SvnSslClientCertificate",
            PrivateKeyCredentials.class, () -> PrivateKeyCredentials.createEmpty());
    if (registry == null) {
      throw new IllegalStateException(String.format("@NotNull method must not return null"));
    }
    return registry;
  }

  // compares whole '/'-separated segments, not characters
  private static boolean isPathPrefix(String prefix, String path) {
    String[] prefixParts = prefix.split("/");
    String[] pathParts = path.split("/");
    if (pathParts.length < prefixParts.length) {
      return false;
    }
    for (int i = 0; i < prefixParts.length; i++) {
      if (!prefixParts[i].equals(pathParts[i])) {
        return false;
      }
    }
    return true;
  }

  // drops certificates already covered by a shorter realm using the same key file
  private static void removeShadowedCertificates(List list) {
    // The inner loop runs over a fresh copy on each outer step, so removing through the outer
    // iterator cannot disturb it, and entries already removed are not compared again.
    Iterator iterator = list.iterator();
    while (iterator.hasNext()) {
      PrivateKeyCredentials cert = (PrivateKeyCredentials) iterator.next();
      for (PrivateKeyCredentials other : new ArrayList<PrivateKeyCredentials>(list)) {
        if (cert == other) {
          continue;
        }
        // The realm test is a character prefix, and the key files are compared by value. When two
        // certificates have an identical realm and key file, the first is removed because the
        // second prefixes it. The copy then no longer holds the first, so the second survives and
        // exactly one remains.
        if (cert.getRealm().startsWith(other.getRealm()) &&
                cert.getPrivateKey() != null &&
                other.getPrivateKey() != null &&
                cert.getPrivateKey().getValue().equals(other.getPrivateKey().getValue())) {
          iterator.remove();
          break;
        }
      }
    }
  }

  @Nullable
  private static RealmCredential findByPrefix(@NotNull String s, @NotNull Collection collection) {
    if (s == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    if (collection == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
    }
    // The collection is not modified: the walk runs over a sorted and reversed copy, and the first
    // realm that segment-prefixes the url is returned.
    for (RealmCredential credential : (List<RealmCredential>) (CollectionUtils.reversed(CollectionUtils.sortedCopy(collection, CredentialRealmComparator.INSTANCE)))) {
      if (isPathPrefix(credential.getRealm(), s)) {
        return credential;
      }
    }
    return null;
  }

  private static void addSorted(@NotNull RealmCredential credential, @NotNull List list) {
    if (credential == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    if (list == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
    }
    // Any entry with exactly the same realm is dropped before adding, so adding for an existing
    // realm replaces that entry.
    removeByUrl(credential.getRealm(), list);
    list.add(credential);
    // The list is re-sorted after every add so that it always stays in comparator order.
    list.sort(CredentialRealmComparator.INSTANCE);
  }

  private static void removeByUrl(@NotNull String url, @NotNull List list) {
    if (url == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    if (list == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
    }
    Iterator iterator = list.iterator();
    while (iterator.hasNext()) {
      // Only exact realm equality removes an entry; longer or shorter realms stay. Every equal
      // match is removed, not just the first.
      if (Objects.equals(((RealmCredential) iterator.next()).getRealm(), url)) {
        iterator.remove();
      }
    }
  }

  @Override
  public void writeTo(@NotNull ValueWriter writer)
          throws DataException {
    if (writer == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    // Pruning mutates the live lists, so entries that are not accepted are dropped from memory as
    // well as from the output.
    pruneRejected();
    writer.putList("privateKeys",
            privateKeys);
    writer.putList("sshCredentials",
            sshCredentials);
    writer.putList("askedPasswords",
            httpPasswords);
    writer.putList("svnRepositoryCredentials",
            svnRepositoryCredentials);
    writer.putList("svnSslClientCertificates",
            svnSslClientCertificates);
    writer.putList("svnSslFingerprints",
            svnSslFingerprints);
  }

  @Override
  public void readFrom(@NotNull ValueReader reader)
          throws DataException {
    if (reader == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    // Each list is read, then filtered in place: null or invalid entries are removed and logged.
    reader.getList("privateKeys",
            privateKeys);
    for (Iterator<KeyFileCredential> iterator = privateKeys.iterator(); iterator.hasNext(); ) {
      KeyFileCredential key = iterator.next();
      if (key == null || !key.isValid()) {
        if (key != null) {
          LOG.debug("Removing private key " + key.getValue() +
                  " (invalid)");
        }
        iterator.remove();
      }
    }
    sshCredentials.clear();
    // SSH credentials are rebuilt from the legacy key first and the current key second, so both
    // old and new files load. The list is cleared beforehand so that entries from a previous read
    // do not remain.
    sshCredentials.addAll(reader.getList("userServerCredentials", new ArrayList()));
    sshCredentials.addAll(reader.getList("sshCredentials", new ArrayList()));
    for (Iterator<SshCredentials> iterator = sshCredentials.iterator(); iterator.hasNext(); ) {
      SshCredentials credential = iterator.next();
      // Survivors are marked accepted. Without this flag, pruneRejected would drop them on the
      // next write.
      if (credential != null && credential.isComplete()) {
        credential.setAccepted(true);
        continue;
      }
      if (credential != null) {
        LOG.debug("Removing SSH credentials for " + credential.getServerName() +
                " (invalid)");
      }
      iterator.remove();
    }
    reader.getList("askedPasswords",
            httpPasswords);
    for (Iterator<StoredCredentials> iterator = httpPasswords.iterator(); iterator.hasNext(); ) {
      StoredCredentials password = iterator.next();
      if (password == null) {
        iterator.remove();
        continue;
      }
      // Loaded passwords are flagged to be remembered; only null entries are removed here.
      password.setRemember(true);
    }
    reader.getList("svnRepositoryCredentials",
            svnRepositoryCredentials);
    for (Iterator<SvnPasswordCredential> iterator = svnRepositoryCredentials.iterator(); iterator.hasNext(); ) {
      SvnPasswordCredential svnCredential = iterator.next();
      // Only credentials with a realm are kept, because every realm lookup and sort depends on it.
      // They are marked accepted for the same pruning reason as the SSH credentials.
      if (svnCredential != null && svnCredential.hasRealm()) {
        svnCredential.setAccepted(true);
        continue;
      }
      if (svnCredential != null) {
        LOG.debug("Removing SVN credentials for " + svnCredential.getRealm() +
                " (invalid)");
      }
      iterator.remove();
    }
    reader.getList("svnSslClientCertificates",
            svnSslClientCertificates);
    for (Iterator<PrivateKeyCredentials> iterator = svnSslClientCertificates.iterator(); iterator.hasNext(); ) {
      PrivateKeyCredentials certificate = iterator.next();
      if (certificate != null && certificate.isComplete()) {
        certificate.setTrusted(true);
        continue;
      }
      if (certificate != null) {
        LOG.debug("Removing SSL certificate for " + certificate.getRealm() +
                " (invalid)");
      }
      iterator.remove();
    }
    // Shadowed certificates are removed only after the completeness filter, so an incomplete
    // certificate can never shadow a complete one.
    removeShadowedCertificates(svnSslClientCertificates);
    reader.getList("svnSslFingerprints",
            svnSslFingerprints);
    for (Iterator<CertificateCredentials> iterator = svnSslFingerprints.iterator(); iterator.hasNext(); ) {
      CertificateCredentials fingerprint = iterator.next();
      // Fingerprints are only filtered here and get no accepted or trusted flag, matching the fact
      // that pruneRejected does not examine them.
      if (fingerprint == null || !fingerprint.isComplete()) {
        if (fingerprint != null) {
          LOG.debug("Removing SSL fingerprint for " + fingerprint.getRealm() +
                  " (invalid)");
        }
        iterator.remove();
      }
    }
  }
}
