/*
 * Holds the HTTP proxy choice (automatic detection, or a manual host and port with an optional
 * user) and persists it under six named keys. The plain getters return what is stored. The Active
 * getters return the host or user only when that setting is in effect, and ProxyConnections uses
 * them to pick a connection path. Passing null to a setter turns the matching flag off but keeps
 * the last stored value.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class HttpProxySettings implements Persistable {

	/**
	 * Registers a factory under the key HttpProxySettings that returns a new instance with default
	 * values.
	 */
	public static void register( DefaultRegistry registry )
	{
		registry.register("HttpProxySettings", HttpProxySettings.class, () -> {
			return new HttpProxySettings();
		});
	}

	private  boolean autoDetect;
	private  boolean useProxy;
	private  boolean authenticate;
	private  String proxyHost;
	private  int proxyPort;
	private  String proxyUser;

	/**
	 * New settings auto-detect the proxy, and the port starts at 3128.
	 */
	public HttpProxySettings() {
		super();
		this.autoDetect = true;
		this.proxyPort = 3128;
	}

	public boolean isAutoDetect() {
		return this.autoDetect;
	}

	public void setAutoDetect(boolean autoDetect) {
		this.autoDetect = autoDetect;
	}

	/**
	 * Null when auto-detect is on or no manual proxy is set; for example, useProxy true with
	 * autoDetect true still gives null.
	 */
	@Nullable
	public String getActiveProxyHost() {
		return (!this.useProxy || this.autoDetect)? null : this.proxyHost;
	}

	@Nullable
	public String getProxyHost() {
		return this.proxyHost;
	}

	/**
	 * Null switches the proxy off but leaves the previous host in place, so getProxyHost can still
	 * return it.
	 */
	public void setProxyHost(@Nullable String proxyHost) {
		if (proxyHost == null) {
			this.useProxy = false;
		}
		else {
			this.proxyHost = proxyHost;
			this.useProxy = true;
		}
	}

	public int getProxyPort() {
		return this.proxyPort;
	}

	public void setProxyPort(int proxyPort) {
		this.proxyPort = proxyPort;
	}

	/**
	 * A user counts only while a manual proxy is active, so ProxyConnections installs the proxy
	 * authenticator only on that path.
	 */
	@Nullable
	public String getActiveProxyUser() {
		return (this.authenticate && this.useProxy && !this.autoDetect)? this.proxyUser : null;
	}

	@Nullable
	public String getProxyUser() {
		return this.proxyUser;
	}

	public void setProxyUser(@Nullable String proxyUser) {
		if (proxyUser == null) {
			this.authenticate = false;
		}
		else {
			this.proxyUser = proxyUser;
			this.authenticate = true;
		}
	}

	@Override
	public void writeTo(@NotNull ValueWriter writer) {
		if (writer == null) {
			throw new IllegalArgumentException("Argument writer for @NotNull parameter must not be null");
		}

		writer.putBoolean("autoDetect", this.autoDetect);
		writer.putString("proxyHost", this.proxyHost);
		writer.putInt("proxyPort", this.proxyPort);
		writer.putString("proxyUser", this.proxyUser);
		writer.putBoolean("useProxy", this.useProxy);
		writer.putBoolean("authenticate", this.authenticate);
	}

	@Override
	public void readFrom(@NotNull ValueReader reader) throws DataException {
		if (reader == null) {
			throw new IllegalArgumentException("Argument reader for @NotNull parameter must not be null");
		}

		// Host and user are read first because the defaults for the three flags below depend on
		// them.
		this.proxyHost = reader.getString("proxyHost", this.proxyHost);
		this.proxyPort = reader.getInt("proxyPort", this.proxyPort);
		this.proxyUser = reader.getString("proxyUser", this.proxyUser);
		// A missing autoDetect key defaults to true only when no host is stored; for example, data
		// holding just proxyHost gives autoDetect false and useProxy true.
		this.autoDetect = reader.getBoolean("autoDetect", this.proxyHost == null);
		// Forced to false whenever no host is stored, even if the data says true; authenticate is
		// treated the same way for the user.
		this.useProxy =
				reader.getBoolean("useProxy", this.proxyHost != null) && this.proxyHost != null;
		this.authenticate =
				reader.getBoolean("authenticate", this.proxyUser != null) && this.proxyUser != null;
	}
}
