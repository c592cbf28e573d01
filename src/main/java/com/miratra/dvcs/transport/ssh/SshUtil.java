package com.miratra.dvcs.transport.ssh;

import java.io.File;

import org.jetbrains.annotations.NotNull;

import norterex.Logger2;
import norterex.LoggerFactory;
import norterex.SystemProps;

/**
 * Helpers for reading the OpenSSH client configuration: expanding identity file names and
 * finding the local user name.
 */
public final class SshUtil {

	public static final Logger2 log = LoggerFactory.getLogger("norterex.ssh.config");

	/**
	 * Turns the name of the local account into the user name SSH logs in with; on Windows a
	 * "DOMAIN\\user" account logs in as "user".
	 */
	public static final UserResolver resolver = localName -> {
		final int separator = localName.lastIndexOf('\\');
		return separator >= 0 ? localName.substring(separator + 1) : localName;
	};

	/**
	 * Finds the SSH user name for a local account name.
	 */
	public interface UserResolver {
		@NotNull
		String resolveUser(@NotNull String localName);
	}

	private SshUtil() {
	}

	/**
	 * Expands an IdentityFile value of the SSH configuration as OpenSSH does: a leading "~" and
	 * "%d" stand for the home directory, "%u" for the local user, "%h" for the host name, "%r" for
	 * the remote user, "%p" for the port and "%%" for "%". A relative result is taken relative to
	 * the home directory.
	 */
	@NotNull
	public static File resolveIdentityFile(@NotNull SshSettings2 settings, @NotNull String identityFile) {
		String name = identityFile;
		if (name.equals("~") || name.startsWith("~/") || name.startsWith("~\\")) {
			name = SystemProps.userHome + name.substring(1);
		}

		final StringBuilder result = new StringBuilder();
		for (int i = 0; i < name.length(); i++) {
			final char c = name.charAt(i);
			if (c != '%' || i + 1 == name.length()) {
				result.append(c);
				continue;
			}
			final char token = name.charAt(++i);
			switch (token) {
				case 'd':
					result.append(SystemProps.userHome);
					break;
				case 'u':
					result.append(resolver.resolveUser(SystemProps.userName));
					break;
				case 'h':
					result.append(settings.getHostName());
					break;
				case 'r':
					result.append(settings.getUserName());
					break;
				case 'p':
					result.append(settings.getPort());
					break;
				case '%':
					result.append('%');
					break;
				default:
					// Unknown tokens are kept as written.
					result.append('%').append(token);
					break;
			}
		}

		final File file = new File(result.toString());
		return file.isAbsolute() ? file : new File(SystemProps.userHome, result.toString());
	}
}
