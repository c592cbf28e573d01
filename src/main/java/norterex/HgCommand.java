package norterex;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;

/**
 * Builds one hg command with its arguments and runs it on a ChannelHandler.
 */
public class HgCommand {

	private static final Logger2 log = LoggerFactory.getLogger("norterex.hg.core");

	/**
	 * Directory where the Mercurial extensions are looked up first.
	 */
	private static File extensionDir;

	/**
	 * Fallback directory for extraction.
	 */
	private static File fallbackExtensionDir;

	static {
		// In debug mode, the extensions are in hgext/ beside the class location;
		// otherwise they are looked up in the class location itself.
		if (Debug.isDebugMenuEnabled()) {
			// In debug mode, extensions are taken from hgext beside the class location.
			File pluginClassPath = ClassUtils.getClassLocation(HgCommand.class);
			extensionDir = new File(pluginClassPath.getParentFile(), "hgext");
		} else {
			extensionDir = ClassUtils.getClassLocation(HgCommand.class);
		}
		log.info("Mercurial extension directory is " + extensionDir);
	}

	/**
	 * Gets the file of an hg extension. If the file is found neither in the
	 * extension directory nor in the fallback directory, the extension is
	 * extracted from the class path resource into the fallback directory.
	 *
	 * @param name
	 *            The filename of the extension to locate.
	 *
	 * @return The file for the extension.
	 *
	 * @throws NorteRexException
	 *             The extension cannot be found or extracted.
	 */
	@NotNull
	@SneakyThrows
	public static File getExtensionFile(String name) {
		// Looked up first in extensionDir, then in the fallback directory, and extracted from the
		// class path only as a last resort.
		File extFile = new File(extensionDir, name);
		if (extFile.isFile()) {
			return extFile;
		}

		// Try the fallback directory
		extFile = new File(fallbackExtensionDir, name);
		if (extFile.isFile()) {
			return extFile;
		}

		// Fall back to extracting the resource from the class path
		URL resource = HgCommand.class.getResource("/" + name);
		if (resource == null) {
			// @SneakyThrows lets this checked exception escape without a throws clause.
			throw new NorteRexException("Can't find extension '" + name + "'.");
		}
		log.info("Creating temporary extension " + extFile + " from resource.");
		try {
			// Extraction goes into the fallback directory, so setFallbackExtensionDir must have
			// been called before this point.
			FileUtils2.downloadToFile(resource, extFile);
		} catch (IOException ex) {
			throw new NorteRexException(ex);
		}
		return extFile;
	}

	/**
	 * Set fallback directory for extracting mercurial extensions.
	 */
	public static void setFallbackExtensionDir(@NotNull File fallbackExtensionDir) {
		// The fallback directory may be set only once.
		Assertions.check(HgCommand.fallbackExtensionDir == null);
		HgCommand.fallbackExtensionDir = fallbackExtensionDir;
	}

	private final String commandName;
	private final ChannelHandler repository;

	private final List args = new ArrayList();

	public HgCommand(String commandName, ChannelHandler repository) {
		this.commandName = commandName;
		this.repository = repository;
	}

	public void addArg(String value) {
		args.add(value);
	}

	public void addOption(String option, String value) {
		// Rejects null early, before the option is added to the argument list.
		if (value == null) {
			throw new NullPointerException("cannot pass null for " + option + " flag");
		}
		args.add(option);
		args.add(value);
	}

	public void addOption(String option, int value) {
		args.add(option);
		args.add("" + value);
	}

	public void addExtensionConfig(String name) {
		args.add("--config");
		// Loads the extension from the file path given after "extensions.<name>=", locating or
		// extracting the file at this moment.
		args.add("extensions." + name + "=" + getExtensionFile(name + ".py").getAbsolutePath());
	}

	/**
	 * Like query, but any result is discarded.
	 */
	@SneakyThrows
	public final void execute(StreamConsumer consumer) {
		log.debug("Executing " + CollectionUtils.concat(Collections.singletonList(commandName), args));
		repository.executeWithStreams(commandName, args, (output, errors) -> {
			try {
				consumer.run(new DelimitedReader(output));
			} catch (IOException ex) {
				// Logging stderr may throw its own exception when the output starts with "abort".
				// In that case the hg message replaces the parse error.
				logStderr(errors, ex);
				throw new NorteRexException(ex);
			}
			return new Object();
		});
	}

	@SneakyThrows
	public final Object query(StreamFunction function) {
		log.debug("Executing " + CollectionUtils.concat(Collections.singletonList(commandName), args));
		return repository.executeWithStreams(commandName, args, (output, errors) -> {
			try {
				return function.run(new DelimitedReader(output));
			} catch (IOException ex) {
				logStderr(errors, ex);
				throw new NorteRexException(ex);
			}
		});
	}

	/**
	 * Logs stderr. If stderr is unreadable or empty, nothing is logged.
	 */
	private void logStderr(InputStream errors, IOException ex) throws NorteRexException {
		String stderr;
		try {
			stderr = new String(FileUtils2.readAllBytes(errors), StandardCharsets.UTF_8);
		} catch (Exception ignored) {
			return;
		}
		if (stderr.length() <= 0) {
			return;
		}
		if (stderr.trim().startsWith("abort")) {
			log.error(ex.getMessage(), ex);
			throw new NorteRexException(stderr);
		} else {
			log.error(stderr);
		}
	}
}
