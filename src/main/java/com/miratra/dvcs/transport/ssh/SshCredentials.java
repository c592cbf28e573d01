/*
 * Holds the user, the server and either a private key or a password store for one SSH login, plus
 * an accepted flag, all guarded by the instance lock. Setting a non-null key drops any password,
 * and isComplete, describeAuthentication and getAuthentication all take the key path whenever a
 * key is present. writeTo and readFrom persist the same four values under fixed names, with the
 * password going through the base class style helpers.
 */
package com.miratra.dvcs.transport.ssh;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import norterex.AbstractStyleProvider;
import norterex.AppContext2;
import norterex.CredentialStore;
import norterex.DataException;
import norterex.KeyFileCredential;
import norterex.Logger2;
import norterex.LoggerFactory;
import norterex.PathPrefixMap;
import norterex.ValueReader;
import norterex.ValueWriter;

public final class SshCredentials extends AbstractStyleProvider {
	private static final Logger2 log = LoggerFactory.getLogger("norterex.ssh.transport");
	private String userName;
	private String serverName;
	private KeyFileCredential privateKey;
	private CredentialStore password;
	private boolean accepted;

	/**
	 * Leaves user and server null, so isComplete returns false until readFrom fills them in.
	 */
	public static SshCredentials forHost(@NotNull AppContext2 hostConfig) {
		return new SshCredentials((String)null, (String)null, hostConfig);
	}

	public static SshCredentials forHostAndUser(@NotNull String user, @NotNull String host, @NotNull AppContext2 hostConfig) {
		return new SshCredentials(user, host, hostConfig);
	}

	private SshCredentials(@Nullable String user, @Nullable String host, @NotNull AppContext2 hostConfig) {
		super(hostConfig);
		this.userName = user;
		this.serverName = host;
	}

	synchronized public KeyFileCredential getPrivateKey() {
		return this.privateKey;
	}

	synchronized public void setPrivateKey(@Nullable KeyFileCredential privateKey) {
		this.privateKey = privateKey;
		if(privateKey != null) {
			this.password = null;
		}

	}

	/**
	 * Requires both user and server; with a key the result is whatever the key's getIcon returns,
	 * otherwise a password store must exist.
	 */
	public synchronized boolean isComplete() {
		if(this.userName != null && this.serverName != null) {
			if(this.privateKey != null) {
				return this.privateKey.getIcon();
			} else {
				return this.password != null;
			}
		} else {
			return false;
		}
	}

	public synchronized String getUserName() {
		return this.userName;
	}

	public synchronized String getServerName() {
		return this.serverName;
	}

	@NotNull
	synchronized public CredentialStore getPassword() {
		// The result of nonNull is stored back into the field, so isComplete's password branch
		// sees a store after this call.
		this.password = this.nonNull(this.password);
		return this.password;
	}

	public synchronized boolean isAccepted() {
		return this.accepted;
	}

	public synchronized void setAccepted(boolean accepted) {
		log.debug(this.serverName + " set to accepted=" + accepted);
		this.accepted = accepted;
	}

	/**
	 * Returns null until accepted; an accepted key gives 'private key' plus ': ' and the mapped
	 * absolute path when the key has a file, and with no key it gives 'password'.
	 */
	@Nullable
	synchronized public String describeAuthentication(@NotNull PathPrefixMap cloudUrlMapper) {
		if(!this.accepted) {
			return null;
		} else {
			StringBuilder description = new StringBuilder();
			if(this.privateKey != null) {
				description.append("private key");
				File file = this.privateKey.getValue();
				if(file != null) {
					description.append(": ");
					description.append(cloudUrlMapper.toLocalPath(file.getAbsolutePath()));
				}
			} else {
				description.append("password");
			}

			return description.toString();
		}
	}

	/**
	 * With a key this is the key's passphrase store; otherwise it is getPassword, which may create
	 * the password store.
	 */
	public CredentialStore getAuthentication() {
		return this.privateKey != null ? this.privateKey.getPassphrase() : this.getPassword();
	}

	@Override
	public synchronized void writeTo(@NotNull ValueWriter out) throws DataException {
		out.putString("user", this.userName);
		out.putString("server", this.serverName);
		out.putNullablePersistable("privateKey", this.privateKey);
		this.applyStyle(out, "password", this.password);
	}

	@Override
	public synchronized void readFrom(@NotNull ValueReader in) throws DataException {
		this.userName = in.getString("user", this.userName);
		this.serverName = in.getString("server", this.serverName);
		this.privateKey = (KeyFileCredential)in.getNullablePersistable("privateKey", this.privateKey);
		// Unlike the other three fields, the password is read through resolveStyle with no
		// fallback to the current value.
		this.password = this.resolveStyle(in, "password");
	}
}
