/*
 * Acts as the ssh program that git starts: it parses git's ssh-style arguments, connects to
 * NorteRex on the port from getPort, sends the connection details one field per line, then relays
 * bytes. main can tee all three standard streams into log files and exits with runProxy's result.
 * runProxy validates the arguments, writes the handshake and starts two daemon threads.
 * SocketChannelPump gets git's stdout, stderr and a one-slot array from which the exit code is
 * read later. GitOutputCopier copies git's stdin to the socket. Only the first thread is awaited
 * before the exit code is returned.
 */
package com.miratra.dvcs.transport.ssh;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

import norterex.InjectorEnv;
import norterex.LoggerFactory;
import norterex.Logger2;
import norterex.FileUtils2;
import norterex.SocketProtocol;
import norterex.TeeInputStream;
import norterex.TeeOutputStream;
import norterex.TextUtils;

/**
 * The standard streams (in, out, err) are used for communication between NorteRex and git.
 */
public final class SdSshMain extends InjectorEnv
{
	public static void main(String[] args) throws IOException
	{
		final int port = getPort();
		// This session id is echoed back to NorteRex as the last handshake line.
		final long id = parseLongEnv("norterex_intern_sshId");

		setupLogging("norterex-ssh");
		final Logger2 log = LoggerFactory.getLogger("norterex.ssh");

		try
		{
			InputStream toNorteRexFromGit = System.in;
			OutputStream fromNorteRexToGit = System.out;
			OutputStream fromNorteRexToSystemErr = System.err;

			final File verboseLogging = getLogDir();
			try
			{
				// With a log directory, each stream is wrapped so its traffic is also copied to
				// its own temp file.
				if (verboseLogging != null)
				{
					toNorteRexFromGit = new TeeInputStream(toNorteRexFromGit,
							new FileOutputStream(FileUtils2.createTempFile("norterex-ssh-in.", ".log", verboseLogging)));
					fromNorteRexToGit = new TeeOutputStream(fromNorteRexToGit,
							new FileOutputStream(FileUtils2.createTempFile("norterex-ssh-out.", ".log", verboseLogging)));
					fromNorteRexToSystemErr = new TeeOutputStream(fromNorteRexToSystemErr,
							new FileOutputStream(FileUtils2.createTempFile("norterex-ssh-err.", ".log", verboseLogging)));
				}
				System.exit(runProxy(toNorteRexFromGit, fromNorteRexToGit, fromNorteRexToSystemErr, id, port, args, log));
			}
			finally
			{
				// Only the tee streams are closed, to finish their log files: closing the plain
				// System.err would silence the error logged below.
				if (verboseLogging != null)
				{
					FileUtils2.closeQuietly(toNorteRexFromGit);
					FileUtils2.closeQuietly(fromNorteRexToGit);
					FileUtils2.closeQuietly(fromNorteRexToSystemErr);
				}
			}
		}
		catch (Exception e)
		{
			// Any exception ends the process with -1, the same code reportError returns.
			log.error(e);
			System.exit(-1);
		}
	}

	/**
	 * Returns the exit code for the process: NorteRex's code, 1 when none arrived, or -1 on bad
	 * arguments.
	 */
	private static int runProxy(InputStream toNorteRexFromGit, OutputStream fromNorteRexToGit, OutputStream fromNorteRexToSystemErr, long id, int port, String[] args, Logger2 log) throws IOException
	{
		log.debug("got the following parameters (id=" + id + "):");
		for (String arg : args)
			log.debug(' ' + arg);

		// A null result means the option layout was not understood; the error goes to the stderr
		// stream and the exit code is -1.
		final SshArguments parsed = parseArguments(args, log);
		if (parsed == null)
			return reportError("The internal SSH client has been invoked with unexpected arguments.", fromNorteRexToSystemErr, args, log);
		final String urlPart = parsed.host;
		final String command = parsed.command;
		// Without -p the default SSH port 22 is used.
		final String portPart = parsed.port != null ? parsed.port : "22";

		try
		{
			// Only parse failures and negative values are rejected; e.g. "-1" fails, while "0022"
			// passes and is later sent as written.
			final int portNumber = Integer.parseInt(portPart);
			if (portNumber < 0)
				throw new NumberFormatException();
		}
		catch (NumberFormatException e)
		{
			return reportError("The port-part of the URL '" + portPart + "' can't be processed.", fromNorteRexToSystemErr, args, log);
		}

		// lastIndexOf lets the user part itself contain '@': "a@b@host" gives user "a@b". The
		// check rejects a trailing '@': for "git@" the index 3 exceeds 4-2.
		final int atIndex = urlPart.lastIndexOf('@');
		if (atIndex >= 0 && atIndex > urlPart.length() - 2)
			return reportError("The host-part of the URL '" + urlPart + "' can't be processed. Seems like the hostname is missing?", fromNorteRexToSystemErr, args, log);
		String usernamePart = atIndex >= 0 ? urlPart.substring(0, atIndex) : "";
		String hostPart = atIndex >= 0 ? urlPart.substring(atIndex + 1) : urlPart;
		// The handshake sends one field per line, so an embedded newline would shift every
		// following field.
		if (TextUtils.containsChar(portPart, '\n') || TextUtils.containsChar(usernamePart, '\n') || TextUtils.containsChar(hostPart, '\n'))
			return reportError("The URL contains a \\n which is not allowed.", fromNorteRexToSystemErr, args, log);
		if (TextUtils.containsChar(command, '\n'))
			return reportError("The SSH command contains a \\n which is not allowed.", fromNorteRexToSystemErr, args, log);

		// One pair of surrounding single quotes is stripped, e.g. "'bob'" becomes "bob"; "''" is
		// too short and stays unchanged.
		if (usernamePart.length() > 2 && usernamePart.startsWith("'") && usernamePart.endsWith("'"))
			usernamePart = usernamePart.substring(1, usernamePart.length() - 1);

		log.debug("using port " + port + " to communicate with NorteRex");
		final Socket s = SocketProtocol.connect(port);
		try
		{
			// Closing this stream at the end of the block also closes the socket; the finally
			// block below closes it as well.
			try (OutputStream os = s.getOutputStream())
			{
				// connection details: protocol, host, port, user, command, env vars and id
				SocketProtocol.writeLine("ssh", os);
				SocketProtocol.writeLine(hostPart, os);
				SocketProtocol.writeLine(portPart, os);
				SocketProtocol.writeLine(usernamePart, os);
				SocketProtocol.writeLine(command, os);
				// The variable count comes first, then one "NAME = value" line per variable, so
				// the reader knows how many lines to expect.
				SocketProtocol.writeLine(String.valueOf(parsed.env.size()), os);
				for (Object o : parsed.env.entrySet())
				{
					final Map.Entry entry = (Map.Entry) o;
					SocketProtocol.writeLine(entry.getKey() + " = " + entry.getValue(), os);
				}

				SocketProtocol.writeLine(String.valueOf(id), os);
				os.flush();
				log.debug("sent ssh connection information to NorteRex");

				// One-slot array used as an out-parameter for the pump thread; if it is never
				// filled, the exit code falls back to 1.
				final Integer[] returnCode = new Integer[1];
				final Thread copyOut = new SocketChannelPump("NorteRex-to-git", s, fromNorteRexToGit, fromNorteRexToSystemErr, log, returnCode);
				// Daemon threads don't keep the JVM running, so a copier still blocked on a read
				// can't delay the exit.
				copyOut.setDaemon(true);
				copyOut.start();

				// Both copiers share the socket: NorteRex-to-git reads it and git-to-NorteRex
				// writes os.
				final Thread copyIn = new GitOutputCopier("git-to-NorteRex", toNorteRexFromGit, os, log, s);
				copyIn.setDaemon(true);
				copyIn.start();

				log.debug("waiting for NorteRex-to-git-thread to finish");
				try
				{
					// Only the NorteRex-to-git side is awaited, because it is the one that
					// delivers the return code.
					copyOut.join();
				}
				catch (InterruptedException e)
				{
					log.error(e);
				}
				final int result = returnCode[0] != null ? returnCode[0] : 1;
				log.debug("return code: " + result);
				return result;
			}
		}
		finally
		{
			try
			{
				s.close();
			}
			catch (IOException e)
			{
				log.warn("could not close socket", e);
			}
		}
	}

	/**
	 * Prints the joined arguments and the error to the given stream, e.g. "...could not be
	 * processed: '-p x host cmd'" followed by "Error message: ...". The writer is flushed but not
	 * closed, and the -1 is returned so callers can pass it straight on as the exit code.
	 */
	private static int reportError(String error, OutputStream out, String[] args, Logger2 log)
	{
		log.error(error);
		final PrintWriter pw = new PrintWriter(new OutputStreamWriter(out));
		pw.print("The SSH parameters received from Git could not be processed: '");
		boolean onePrinted = false;
		for (String arg : args)
		{
			if (onePrinted)
				pw.print(" ");
			pw.print(arg);
			onePrinted = true;
		}
		pw.print("'");
		pw.println();
		pw.println("Error message: " + error);
		pw.flush();
		return -1;
	}

	@Nullable
	private static SshArguments parseArguments(String[] args, Logger2 log)
	{
		String portPart = null;
		final Map env = new HashMap();
		final List arguments = new ArrayList(Arrays.asList(args));

		// The index advances only when nothing is removed; removing twice at i drops an option and
		// its value, so the next argument moves into i. E.g.
		// ["-p","2222","git@host","git-upload-pack","'r'"] leaves port "2222" and
		// ["git@host","git-upload-pack","'r'"]. Any other argument stays in place.
		for (int i = 0; i < arguments.size(); )
		{
			final String val = (String) arguments.get(i);
			if ("-p".equals(val))
			{
				// An option given as the last argument has no value, which fails the whole parse.
				if (i >= arguments.size() - 1)
					return null;
				portPart = (String) arguments.get(i + 1);
				arguments.remove(i);
				arguments.remove(i);
			}
			else if ("-o".equals(val))
			{
				if (i >= arguments.size() - 1)
					return null;
				final String n = (String) arguments.get(i + 1);
				// Only "-o SendEnv=NAME" with a non-empty name is accepted; any other -o value
				// fails the whole parse.
				if (n.length() > "SendEnv=".length() && n.startsWith("SendEnv="))
				{
					final String noPrefix = n.substring("SendEnv=".length());
					// A name containing " = " is skipped with a warning, but the option and its
					// value are still removed below.
					if (noPrefix.contains(" = "))
						log.warn("Env-vars with = inside are not supported yet");
					else
					{
						// The value comes from this process's environment; unset variables are
						// left out of the map.
						final String envValue = System.getenv(noPrefix);
						if (envValue != null)
							env.put(noPrefix, envValue);
						else
							log.warn("Should send env-var " + noPrefix + ", but it's not set");
					}
					arguments.remove(i);
					arguments.remove(i);
				}
				else
					return null;
			}
			else
				i++;
		}
		// At least a host and one command word must remain.
		if (arguments.size() < 2)
			return null;

		final String urlPart = (String) arguments.get(0);
		final StringBuilder remoteCommand = new StringBuilder();
		// The remaining words are joined with single spaces, e.g. "git-upload-pack" and "'r'"
		// become "git-upload-pack 'r'".
		for (int i = 1; i < arguments.size(); i++)
		{
			final String command = (String) arguments.get(i);
			if (remoteCommand.length() > 0)
				remoteCommand.append(" ");
			remoteCommand.append(command);
		}
		return new SshArguments(remoteCommand.toString(), urlPart, portPart, env);
	}
}
