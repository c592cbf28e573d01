/*
 * Lets one process own a local socket and lets later processes forward open, exit and ping
 * commands to it. startServer binds a channel, writes its port to a port file under the settings
 * directory and starts a CommandServer. The sending methods read that port back with readPort and
 * send through SocketProtocol. The .prelock, .postlock and .lock files are derived from the port
 * file's path.
 */
package norterex;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.channels.ServerSocketChannel;

import com.miratra.norterex.OpenRequest;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SingleInstanceServer {
	public static boolean sendOpenCommand(@NotNull OpenRequest command, @NotNull InstallLayout layout) {
		if (command == null) {
            throw new IllegalArgumentException(
            		String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
		if (layout == null) {
            throw new IllegalArgumentException(
            		String.format("Argument %s for @NotNull parameter must not be null", "1"));
        }

		// The target picks which command is sent, and the path and anchor commit become its
		// arguments.
		OpenTarget2 property = command.getTarget();
		String targetPath = command.getPath();
		String targetFrameWidth = command.getAnchorCommit();

		try {
			// If the port file is missing or unreadable, this throws an IOException that the catch
			// turns into a false return.
			int port = readPort(layout);

			if (property == OpenTarget2.log) {
				if (targetPath != null) {
					return SocketProtocol.sendOk(port, "log", new String[]{
							StringUtil.notNull(targetPath), 
							StringUtil.notNull(targetFrameWidth)
					});
				}
				
				// A log request without a path becomes "log-window" only when
				// LogWindowSupport.enabled is set; otherwise it falls through to open-frame.
				if (LogWindowSupport.enabled) {
					return SocketProtocol.sendOk(port, "log-window");
				}
			} else if (property == OpenTarget2.blame) {
				if (targetPath != null) {
					return SocketProtocol.sendOk(port, "blame", new String[]{
						StringUtil.notNull(targetPath)
					});
				}
			} else if ( property == OpenTarget2.deepGit ) {
					if ( targetPath != null ) {
						return SocketProtocol.sendOk ( port, "deepgit", new String[]{
								StringUtil.notNull ( targetPath )
						} );
					}
			}

			// This is reached for any other target and for log, blame or deepgit requests without
			// a path; for example, blame with a null path sends open-frame instead.
			return SocketProtocol.sendOk(port, "open-frame", new String[]{StringUtil.notNull(targetPath)});
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
	
	public static void sendExit(InstallLayout layout) {
		try {
			// If exit can't be sent, a ping is tried instead, and every exception from that
			// fallback is swallowed.
			SocketProtocol.send(readPort(layout), "exit", 0, new String[]{""});
		} catch (IOException e) {
			try {
				sendPing(layout);
			} catch (Exception ignored) {
			}
		}
	}
	
	public static File getLockFile(InstallLayout layout) {
		return new File(getPortDirectory(layout), "_lock_");
	}
	
	@Nullable
	public static CommandServer startServer(@NotNull InstallLayout layout, @NotNull TaskContext runner) throws IOException {
		if (layout == null) {
            throw new IllegalArgumentException(
            		String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
		if (runner == null) {
            throw new IllegalArgumentException(
            		String.format("Argument %s for @NotNull parameter must not be null", "1"));
        }

		Logger2 logger = getLogger();
		
		File portFile = getPortFile(layout);
		// Null here means a port-file lock couldn't be acquired or the port file couldn't be
		// written.
		ServerSocketChannel channel = createPortChannel(portFile);
		if (channel == null) {
			logger.warn("Couldn't create socket, probably another process is already running?");
			return null;
		}

		logger.info("Server is connected to " + channel.socket().getLocalPort() + ".");
		
		File lockFile = new File(portFile.getPath() + ".lock");
		InstanceLock lock = new InstanceLock(lockFile);
		// The .lock file is acquired only after the channel is bound and the port file is written.
		lock.acquire(false);
		
		CommandServer server = new CommandServer(channel, runner, logger);
		server.start();
		
		return server;
	}
	
	private static void sendPing(InstallLayout layout) {
		try {
			SocketProtocol.sendOk(readPort(layout), "ping", new String[]{""});
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private static File getPortDirectory(InstallLayout layout) {
		File dir = layout.getSettingsDir();
		if (!dir.isDirectory()) {
	         Assertions.check(dir.mkdirs());
		}
		return dir;
	}
	
	private static int readPort(InstallLayout layout) throws IOException {
		File portFile = getPortFile(layout);
		BufferedReader input = new BufferedReader(new FileReader(portFile));
	      
		Throwable failure = null;
		
		int port;
		try {
			// The port is read as a decimal number on the first line, which is the format
			// createPortChannel writes with println.
			port = Integer.parseInt(input.readLine());
		} catch(Throwable e) {
			failure = e;
			throw e;
		} finally {
			// On failure, an exception from close is attached as suppressed, so the original read
			// or parse error is the one thrown.
			if (input != null) {
				if (failure != null) {
					try {
						input.close();
					} catch(Throwable e) {
						failure.addSuppressed(e);
					}
				} else {
					input.close();
				}
			}
		}
		return port;
	}
	
	private static File getPortFile(InstallLayout layout) {
		if (Platform2.isWindows()) {
			// On Windows the file is named after the local host name, so a host named ws1 gives
			// ws1.port; other platforms use plain "port".
			return new File(getPortDirectory(layout), HostName.getLocalHostName() + ".port");
		}
		return new File(getPortDirectory(layout), "port");      
	}

	@Nullable
	private static ServerSocketChannel createPortChannel(File portFile) throws IOException {
		// The channel is bound before any lock is tried, so the port written below is the port
		// actually bound.
		ServerSocketChannel channel = SocketProtocol.bindFreePort(4332);
		File lockFile = new File(portFile.getPath() + ".prelock");
		InstanceLock lock = new InstanceLock(lockFile);
		// If the prelock can't be acquired, the port file is left untouched and null is returned.
		if (!lock.acquire(false)) {
            return null;
        }
		
		try {
			PrintWriter out0 = new PrintWriter(new FileWriter(portFile));

			Throwable e = null;
			try {
				out0.println(channel.socket().getLocalPort());
			} catch (Throwable e2) {
				e = e2;
				throw e2;
			} finally {
				if (out0 != null) {
					if (e != null) {
						try {
							out0.close();
						} catch (Throwable e3) {
							e.addSuppressed(e3);
						}
					} else {
						out0.close();
					}
				}
			}
		} catch ( IOException ex ) {
			getLogger().error(ex.getMessage(), ex);
			return null;
		}
		
		// The postlock is tried only after the port has been written, and failing to get it also
		// yields null.
		lockFile = new File(portFile.getPath() + ".postlock");
		lock = new InstanceLock(lockFile);
		return !lock.acquire(false) ? null : channel;
	}
	
	private static Logger2 getLogger() {
		return LoggerFactory.getLogger("norterex.server");
	}
}
