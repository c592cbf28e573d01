/*
 * Describes a client certificate for one bug tracker URL: the URL, the certificate file, an
 * optional alias and a passphrase held in a CredentialStore. The passphrase store is created on
 * the first getPassphrase call through the inherited nonNull helper. Persistence writes the URL,
 * file and passphrase but not the alias, and isComplete requires URL and file, which
 * BugtrackerSettings checks after loading.
 */
package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;

public final class BugtrackerSslCertificate extends AbstractStyleProvider {
    private String url;
    private File file;
    private CredentialStore passphrase;
    private String alias;

    /**
     * Typed as Persistable for the settings registry's factory; the instance starts with no URL or
     * file until readFrom fills them.
     */
    public static Persistable create(AppContext2 environment) {
        return new BugtrackerSslCertificate(environment);
    }

    public static BugtrackerSslCertificate createWithUrl(String url, AppContext2 environment) {
        BugtrackerSslCertificate certificate = new BugtrackerSslCertificate(environment);

        // There is no URL setter; the URL is set only here or by readFrom.
        certificate.url = url;
        
        return certificate;
    }

    private BugtrackerSslCertificate(AppContext2 environment) {
        super(environment);
    }

    /**
     * Unlike the other accessors this one is not synchronized.
     */
    public String getUrl() {
        return this.url;
    }

    public synchronized File getFile() {
        return this.file;
    }

    public synchronized void setFile(File file) {
        this.file = file;
    }

    public synchronized @NotNull CredentialStore getPassphrase() {
        this.passphrase = nonNull(this.passphrase);
        return this.passphrase;
    }

    public synchronized boolean isComplete() {
        return this.url != null && this.file != null;
    }

    public synchronized String getAlias() {
        return this.alias;
    }

    public synchronized void setAlias(String alias) {
        this.alias = alias;
    }

    @Override
    public synchronized void writeTo(@NotNull ValueWriter writer) {
        writer.putString("url", this.url);

        // The file goes through SettingsCodec rather than putString, and readFrom reads it back
        // the same way.
        SettingsCodec.writeFile(writer, "file", this.file);

        applyStyle(writer, "passphrase", this.passphrase);
    }

    @Override
    public synchronized void readFrom(@NotNull ValueReader reader) throws DataException {
        this.url = reader.getString("url", this.url);
        this.file = SettingsCodec.readFile(reader, "file", this.file);
        // The passphrase is replaced by what resolveStyle returns, with no current value as
        // fallback.
        this.passphrase = resolveStyle(reader, "passphrase");
    }

}
