package com.miratra.norterex.transport.askpass;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.Nullable;

import norterex.InjectorEnv;
import norterex.Logger2;
import norterex.LoggerFactory;
import norterex.RemoteLocation;
import norterex.SocketProtocol;

/**
 * Entry for asking password through Git's GIT_ASKPASS.
 * <p/>
 * Git executes it with a prompt as first argument, e.g.
 * <code>Username for '...':</code> or <code>Password for '...':</code>.
 *
 * @see AskPassTransportFactory
 */
public final class SgAskPasswordMain
	extends InjectorEnv
{

	/**
	 * Exit codes: 0 with the answer on stdout, 1 when nothing is answered, 2 on any exception.
	 */
	public static void main(String[] args) throws IOException
	{
		final String remoteId = getRemoteId(false);
		final int port = getPort();
		final long httpId = parseLongEnv("norterex_intern_httpId");
		setupLogging("norterex-http");

		final Logger2 log = LoggerFactory.getLogger("ask-password");
		log.info("Asking for password " + httpId + " (args=" + Arrays.asList(args) + ")");
		try
		{
			String result = fetchPassword(remoteId, httpId, port, args, log);
			if (result == null)
			{
				// A nonzero exit without output makes the caller treat the prompt as unanswered.
				System.exit(1);
			}
			else
			{
				System.out.println(result);
				System.exit(0);
			}
		}
		catch (Exception e)
		{
			log.error(e);
			System.exit(2);
		}
	}

	/**
	 * Asks the NorteRex process on the given port for credentials; returns the password for a
	 * password prompt, otherwise the user name, or null.
	 */
	@Nullable
	private static String fetchPassword(@Nullable final String remoteId, long httpId, int port, final String[] args, Logger2 log) throws IOException
	{
		if (args.length == 0)
		{
			return null;
		}

		final List<String> params = new ArrayList<String>();
		params.add(String.valueOf(httpId));

		final String prompt = args[0];
		// With a known remote id the id is sent with "true"; otherwise the raw prompt text is sent
		// with "false".
		if (remoteId != null)
		{
			params.add("true");
			params.add(remoteId);
		}
		else
		{
			// Git prompts look like this:
			// Username for 'https://git@host.example':
			// Password for 'https://git@host.example':

			params.add("false");
			params.add(prompt);
		}

		String username = "";
		// Case-insensitive match decides the prompt type; anything without "password" is answered
		// with a user name.
		final boolean isPassword = prompt.toLowerCase().contains("password");
		if (isPassword)
		{
			// For a password prompt the user is taken from the quoted URL so the right stored
			// password is looked up; empty when none is found.
			final String name = extractQuotedValue(prompt);
			if (name != null)
			{
				username = name;
			}
		}

		params.add(username);

		final List<String> result = SocketProtocol.send(port, "get-http-credentials", 1, params.toArray(new String[params.size()]));
		if (!"ok".equals(result.get(0)))
		{
			log.info("result != OK");
			return null;
		}

		// The password is only logged as a hash, e.g. hashCode -1234567 gives "34567".
		final String password = result.size() >= 3 ? result.get(2) : null;
		final String passwordHash = password != null ? String.valueOf(Math.abs(password.hashCode()) % 100000) : "<not available>";

		if (isPassword)
		{
			log.info("password hash: " + passwordHash);
			return password;
		}
		else
		{
			// Assumes the reply has at least two entries whenever the first is "ok".
			final String user = result.get(1);
			log.info("username: " + user);
			log.info("password hash: " + passwordHash);
			return user;
		}
	}

	/**
	 * Returns the user of the first single-quoted part of the prompt, or null when there is no
	 * complete quoted pair.
	 */
	@Nullable
	private static String extractQuotedValue(final String prompt)
	{
		final int start = prompt.indexOf("'");
		if (start < 0)
		{
			return null;
		}

		final int end = prompt.indexOf("'", start + 1);
		if (end < 0)
		{
			return null;
		}

		final String part = prompt.substring(start + 1, end);
		return RemoteLocation.parse(part).getUser();
	}
}
