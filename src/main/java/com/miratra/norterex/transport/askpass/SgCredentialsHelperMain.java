/*
 * Runs as the Git credential helper for HTTPS. It reads Git's key=value request from stdin and
 * forwards it to the application's port as a "get-credentials-helper" request. It then prints
 * either username and password lines or "quit=1" to stdout. The port and the numeric request id
 * come from the environment through InjectorEnv. Every line read and written is logged, with
 * password values replaced by placeholders. An exception while resolving exits with code 2 before
 * anything is printed; otherwise the process exits with 0.
 */
package com.miratra.norterex.transport.askpass;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import norterex.AttributeResult;
import norterex.BlockSplit;
import norterex.InjectorEnv;
import norterex.Logger2;
import norterex.LoggerFactory;
import norterex.SocketProtocol;
import norterex.TextUtils;

/**
 * Entry for Git credentials helper for HTTPS related operations.
 * <p/>
 * Git executes it with the command as first argument and passes the
 * request as {@code key=value} lines on stdin.
 *
 * @see AskPassTransportFactory
 */
public final class SgCredentialsHelperMain
	extends InjectorEnv
{

	public static void main(String[] args) throws IOException
	{
		final int port = getPort();
		final long httpId = parseLongEnv("norterex_intern_httpId");
		setupLogging("norterex-http");

		final Logger2 log = LoggerFactory.getLogger("credentials");
		log.info("Asking for password " + httpId + " (args=" + Arrays.asList(args) + ")");

		// This is Git's helper operation, such as get, store or erase. With no arguments the
		// command is "unknown", resolveCredentials declines without contacting the application,
		// and the output is "quit=1".
		final String command = args.length >= 1 ? args[0] : "unknown";

		// read from Stdin, example input:
		//
		//  protocol=https
		//  host=example.com
		//  path=foo/bar.git        # optional
		//  username=bob            # optional
		//  password=secret         # optional

		final BufferedReader stdin = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));

		final List<String> stdoutLines = new ArrayList<String>();
		final Map<String, String> values = new HashMap<String, String>();
		String line = stdin.readLine();
		while (line != null)
		{
			// mask password

			final int pwdIndex = line.indexOf("password=");
			// Everything from "password=" onward is replaced, and parsing below uses this masked
			// line. So a password sent by Git reaches values only as "<set>", never as its real
			// text.
			final String cleanLine = pwdIndex >= 0 ? line.substring(0, pwdIndex) + "password=<set>" : line;
			// Username lines are logged together with their UTF-8 byte values.
			log.info("stdin: " + cleanLine + (cleanLine.contains("username") ? " " + Arrays.toString(cleanLine.getBytes(StandardCharsets.UTF_8)) : ""));

			final List<String> splits = TextUtils.splitWithDelimiters(cleanLine, "=", false);
			// Only lines that split into exactly two pieces are stored. A repeated key overwrites
			// its earlier value.
			if (splits.size() == 2)
			{
				values.put(splits.get(0), splits.get(1));
			}

			line = stdin.readLine();
		}

		final String protocol = values.get("protocol");
		final String host = values.get("host");
		final String path = values.get("path");
		final String username = values.get("username");

		final List<BlockSplit> outputLines = new ArrayList<BlockSplit>();
		try
		{
			final AttributeResult result = resolveCredentials(command, protocol, host, path, username, httpId, port, args, log);
			// A false first element means the NorteRex process declined, so "quit=1" tells Git to
			// stop asking other helpers.
			if ((Boolean) result.getFirst())
			{

				final String helperUser = (String) result.getSecond();
				final String helperPassword = (String) result.getThird();
				// When the application accepts but supplies no user or no password, nothing at all
				// is printed.
				if (helperUser != null && helperPassword != null)
				{
					for (String stdout : stdoutLines)
					{
						outputLines.add(new BlockSplit(stdout, null));
					}

					// The second BlockSplit element is the log form of the line, here the user
					// name followed by its UTF-8 bytes.
					outputLines.add(new BlockSplit("username=" + helperUser, "username=" + helperUser + " " + Arrays.toString(helperUser.getBytes(StandardCharsets.UTF_8))));
					outputLines.add(new BlockSplit("password=" + helperPassword, "password=" + (result.getThird() != null ? "<set>" : "<unset>")));
				}
			}
			else
			{
				outputLines.add(new BlockSplit("quit=1", null));
			}
		}
		catch (Exception e)
		{
			log.error(e);
			System.exit(2);
		}

		// Lines are written as UTF-8 with "\n". The log shows the mask when one exists, otherwise
		// the line itself.
		for (BlockSplit split : outputLines)
		{
			final String out = (String) split.getFirst();
			final String mask = (String) split.getSecond();
			final String logLine = mask != null ? mask : out;
			log.info("stdout: " + logLine);
			System.out.write((out + "\n").getBytes(StandardCharsets.UTF_8));
		}

		System.exit(0);
	}


	/**
	 * Turns the request into a (accepted, user, password) triple. With no arguments it returns
	 * (FALSE, null, null) without any socket call. Otherwise it sends six parameters, and a reply
	 * not starting with "ok" gives FALSE. An "ok" reply with fewer than three entries gives TRUE
	 * with no credentials. For example, the reply ["ok", "bob", "x"] becomes (TRUE, "bob", "x").
	 */
	@SuppressWarnings("unchecked")
	@NotNull
	private static AttributeResult resolveCredentials(final String command, @Nullable String protocol, @Nullable String host, @Nullable String path, @Nullable String username, long httpId, int port, final String[] args, Logger2 log) throws IOException
	{
		if (args.length == 0)
		{
			final AttributeResult credentials = new AttributeResult(Boolean.FALSE, (String) null, (String) null);
			if (credentials == null)
			{
				throw new IllegalStateException(String.format("@NotNull method must not return null"));
			}
			return credentials;
		}

		final List<String> params = new ArrayList<String>();
		params.add(String.valueOf(httpId));
		// Null fields are sent as empty strings so every parameter keeps its position, which the
		// receiver relies on to read them by index.
		params.add(TextUtils.nullToEmpty(command));
		params.add(TextUtils.nullToEmpty(protocol));
		params.add(TextUtils.nullToEmpty(host));
		params.add(TextUtils.nullToEmpty(path));
		params.add(TextUtils.nullToEmpty(username));

		final List<String> result = SocketProtocol.send(port, "get-credentials-helper", 1, params.toArray(new String[params.size()]));
		if (!"ok".equals(result.get(0)))
		{
			log.info("result != OK");
			final AttributeResult credentials = new AttributeResult(Boolean.FALSE, (String) null, (String) null);
			if (credentials == null)
			{
				throw new IllegalStateException(String.format("@NotNull method must not return null"));
			}
			return credentials;
		}

		if (result.size() < 3)
		{
			final AttributeResult credentials = new AttributeResult(Boolean.TRUE, (String) null, (String) null);
			if (credentials == null)
			{
				throw new IllegalStateException(String.format("@NotNull method must not return null"));
			}
			return credentials;
		}
		else
		{
			final AttributeResult credentials = new AttributeResult(Boolean.TRUE, (String) result.get(1), (String) result.get(2));
			if (credentials == null)
			{
				throw new IllegalStateException(String.format("@NotNull method must not return null"));
			}
			return credentials;
		}
	}
}
