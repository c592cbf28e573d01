/*
 * Logs in over SSH with one kind of credential, either a key file with its passphrase or a
 * password, through one of three libraries: Trilead, sshj or JSch. checkArguments asserts that
 * pairing in the constructor. Each login method then uses the key when a key file is set and
 * password-based methods otherwise. password is package-visible so the prompt callbacks can answer
 * with it.
 */
package com.miratra.dvcs.transport.ssh;

import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.trilead.ssh2.Connection;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import net.schmizz.sshj.SSHClient;
import net.schmizz.sshj.userauth.keyprovider.KeyProvider;
import net.schmizz.sshj.userauth.method.AuthKeyboardInteractive;
import net.schmizz.sshj.userauth.method.AuthPassword;
import net.schmizz.sshj.userauth.method.AuthPublickey;
import net.schmizz.sshj.userauth.method.PasswordResponseProvider;

import org.jetbrains.annotations.Nullable;

import norterex.Assertions;

final class SshAuthenticator
{
	private final File keyFile;
	private final String passphrase;
	final String password;

	public SshAuthenticator(@Nullable File keyFile, @Nullable String passphrase, @Nullable String password)
	{
		checkArguments(keyFile, passphrase, password);
		this.keyFile = keyFile;
		this.passphrase = passphrase;
		this.password = password;
	}

	/**
	 * A failed method surfaces as IOException, and every Throwable is rethrown unchanged, although
	 * the method declares none.
	 */
	public void loginWithTrilead(String user, Connection c, boolean keyboardInteractive)
	{
		try
		{
			if (keyFile != null)
			{
				SshConnectionManager.log.debug("trying to login as " + user + " using the private key file " + keyFile.getAbsolutePath());
				if (!c.authenticateWithPublicKey(user, keyFile, passphrase))
					throw new IOException("pubkey authentication failed");
			}
			else if (keyboardInteractive)
			{
				SshConnectionManager.log.debug("trying to login as " + user + " using a keyboard interactive");
				// Keyboard-interactive is used only with no key file and the flag set; the
				// callback answers a single prompt with the password.
				if (!c.authenticateWithKeyboardInteractive(user, new KeyboardInteractiveCallback(this)))
					throw new IOException("keyboard interactive authentication failed");
			}
			else
			{
				SshConnectionManager.log.debug("trying to login as " + user + " using a password");
				if (!c.authenticateWithPassword(user, password))
					throw new IOException("password authentication failed");
			}
			SshConnectionManager.log.debug("login succeeded");
		}
		catch (Throwable e)
		{
			throw uncheckedThrow(e);
		}
	}

	public void loginWithSshj(String user, SSHClient ssh) throws IOException
	{
		if (keyFile != null)
		{
			SshConnectionManager.log.debug("trying to login as " + user + " using the private key file " + keyFile.getAbsolutePath());
			final KeyProvider kp = ssh.loadKeys(keyFile.getAbsolutePath(), passphrase);
			kp.getPublic();
			ssh.auth(user, new AuthPublickey(kp));
		}
		else
		{
			SshConnectionManager.log.debug("trying to login as " + user + " using a password");
			final PasswordProvider passwordProvider = new PasswordProvider(this);
			// Without a key, sshj is offered both password and keyboard-interactive
			// authentication, fed from the same password provider.
			ssh.auth(user, new AuthPassword(passwordProvider), new AuthKeyboardInteractive(new PasswordResponseProvider(passwordProvider)));
		}
		SshConnectionManager.log.debug("login succeeded");
	}

	public void loginWithJsch(String user, JSch jSch, Session session) throws JSchException
	{
		if (keyFile != null)
		{
			SshConnectionManager.log.debug("setting identity " + keyFile.getAbsolutePath());
			byte[] passphraseBytes = null;
			if (passphrase != null)
				passphraseBytes = passphrase.getBytes(StandardCharsets.UTF_8);
			jSch.addIdentity(keyFile.getAbsolutePath(), passphraseBytes);
		}
		// The prompt handler is installed for key logins too; as checkArguments requires password
		// to be null there, it then declines password prompts.
		session.setUserInfo(new JschUserInfo(this));
		SshConnectionManager.log.debug("trying to login as " + user);
		session.connect();
		SshConnectionManager.log.debug("login succeeded");
	}

	/**
	 * With a key file, the passphrase must be non-null and the password null; without one, the
	 * passphrase must be null and the password non-null.
	 */
	private static void checkArguments(File keyFile, String passphrase, String password)
	{
		if (keyFile != null)
		{
			Assertions.checkNotNull(passphrase);
			Assertions.check(password == null);
		}
		else
		{
			Assertions.check(passphrase == null);
			Assertions.checkNotNull(password);
		}
	}

	// rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException uncheckedThrow(Throwable thrown) throws T
	{
		// T is inferred as RuntimeException at the call site, and the erased cast does no check,
		// so the checked exception passes through; the return type lets callers write throw.
		throw (T) thrown;
	}
}
