/*
 * Holds the user's external tools, persists them as an XML settings document and generates
 * platform-specific default tools. load and loadTools read the file through a storage registry
 * from createStorage, whose "Tools" factory creates the instance that readFrom fills; save and
 * saveTools write it back through writeTo. filterTools merges defaults into an existing list,
 * skipping any whose resolved command line equals that of an existing tool of the same open kind.
 * Two persisted fields, gitBashVbsFixed and defaultsVersion, record one-time changes so they are
 * not repeated after a reload.
 */
package norterex;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ToolRegistry implements Persistable {

	private static final Logger2 log = LoggerFactory.getLogger("sc.tools");

	public static final ToolVariable GIT_TOOL = new ToolVariable("git", "Git Executable");
	public static final ToolVariable GIT_DIR_TOOL = new ToolVariable("gitDir", "Git Installation");
	public static final ToolVariable HG_TOOL = new ToolVariable("hg", "Hg Executable");
	public static final ToolVariable HG_DIR_TOOL = new ToolVariable("hgDir", "Hg Installation");
	public static final ToolVariable NORTEREX_DIR_TOOL = new ToolVariable("norteRexDir", "NorteRex Installation");

	/**
	 * Both constants are used for the default Git shell tool and again as the replacement values
	 * in fixGitBashVbs, so the two stay identical.
	 */
	private static final String GIT_BASH_PATH = GIT_DIR_TOOL.getName() + "\\" + "git-bash.exe";
	private static final String GIT_BASH_CD_ARGUMENT = "--cd=" + EditorSetting.filePathKey.getName();

	/**
	 * getTools returns this list itself, so callers change the persisted tools directly.
	 */
	private final ObservableItemList tools;
	/**
	 * Holds the file given to the constructor; saveTools writes the document to it.
	 */
	private final File toolsDir;
	/**
	 * Maps the "Tools" element to this class and registers the EditorSetting types; used for
	 * reading, writing and copying.
	 */
	private final ClassIdentifierRegistry storage;

	/**
	 * Set once fixGitBashVbs has rewritten a tool; persisted so the rewrite is not attempted
	 * again.
	 */
	private boolean gitBashVbsFixed;
	/**
	 * 0 means defaults were never merged; readFrom assumes 1 for a file that already has tools but
	 * no stored version.
	 */
	private int defaultsVersion;

	/**
	 * Not written by writeTo; starts as ToolEnvironment.EMPTY until setVariables is called.
	 */
	private ToolEnvironment variables;

	/**
	 * Read and format failures are reported, not thrown, and the method then returns the empty
	 * registry built first, still bound to toolsFile, so a later saveTools writes to the same
	 * file.
	 */
	public static ToolRegistry load(@NotNull File toolsFile, @NotNull Set filterIssues) {
		ClassIdentifierRegistry storage = createStorage(toolsFile);

		ToolRegistry tools = new ToolRegistry(toolsFile, storage);
		try {
			SettingsDocument document = XmlDocumentIo.read(toolsFile);
			// The cast relies on the document root mapping to the "Tools" entry registered in
			// createStorage.
			tools = (ToolRegistry) XmlDocumentIo.fromDocument(document, storage, DescriptionErrorHandler.getInstance());
		} catch (DataException | SettingsFormatException e) {
			ErrorReporter.report(e, toolsFile, log, filterIssues);
		} catch (FileNotFoundException e) {
			// report and return empty tools
			ErrorReporter.report(e, toolsFile, log);
		}
		return tools;
	}

	/**
	 * Unlike load, lets read and format errors reach the caller, and returns the tool list of a
	 * registry that is then discarded.
	 */
	@NotNull
	public static List loadTools(@NotNull File toolsFile) throws FileNotFoundException, DataException, SettingsFormatException {
		ClassIdentifierRegistry storage = createStorage(toolsFile);
		ToolRegistry tools = (ToolRegistry) XmlDocumentIo.fromDocument(XmlDocumentIo.read(toolsFile), storage, DescriptionErrorHandler.getInstance());
		return tools.tools;
	}

	/**
	 * Builds a fresh list on each call. On macOS and Linux the entries also depend on which files
	 * exist, so different machines can get different defaults.
	 */
	public static List createDefaultTools(@NotNull InstallLayout installLayout) {
		final List result = new ArrayList<>();

		result.add(EditorSetting.createOpenFile());

		if (Platform2.isWindows()) {
			result.add(EditorSetting.forCommand("Open in Explorer", "explorer.exe", "/e, " + EditorSetting.filePathKey.getName())
					.setHandlesDirectories(true)
					.setFilePattern("*")
					.setRefreshFiles(Boolean.FALSE));
			result.add(EditorSetting.forCommand("Open in Terminal", "cmd.exe", "/c start pushd " + EditorSetting.filePathKey.getName())
					.setHandlesDirectories(true)
					.setFilePattern("*")
					.setRefreshFiles(Boolean.FALSE));
			result.add(EditorSetting.forCommand("Reveal in Explorer", "explorer.exe", "/select, " + EditorSetting.filePathKey.getName())
					.setHandlesDirectories(true)
					.setFilePattern("*")
					.setRefreshFiles((Boolean) null));
		} else if (Platform2.isMac()) {
			result.add(EditorSetting.forCommand("Reveal in Finder", "/usr/bin/open", "--reveal " + EditorSetting.filePathKey.getName())
					.setWaitUntilFinished(true)
					.setFilePattern("*")
					.setRefreshFiles((Boolean) null));

			// Uses the script inside the application bundle when it is there; otherwise falls back
			// to opening the Terminal application with the path.
			String terminalCommand = null;
			File macInstallDir = installLayout.getAppBundleDir();
			if (macInstallDir != null) {
				File terminalFile = new File(macInstallDir, "Contents/Resources/open-terminal.sh");
				if (terminalFile.isFile()) {
					terminalCommand = terminalFile.getAbsolutePath();
				}
			}
			if (terminalCommand != null) {
				result.add(EditorSetting.forCommand("Open in Terminal", terminalCommand, EditorSetting.filePathKey.getName())
						.setHandlesDirectories(true)
						.setFilePattern("*")
						.setRefreshFiles(Boolean.FALSE));
			} else {
				result.add(EditorSetting.forCommand("Open in Terminal", "/usr/bin/open", "-b com.apple.Terminal " + EditorSetting.filePathKey.getName())
						.setHandlesDirectories(true)
						.setFilePattern("*")
						.setRefreshFiles(Boolean.FALSE));

			}
		} else if (Platform2.isLinux()) {
			// Only the first file manager found is added, checked in the order Dolphin, Nemo,
			// Nautilus.
			boolean isAdded = addIfExecutable("/usr/bin/dolphin", "Reveal in Dolphin", "--select -- " + EditorSetting.selectionFileKey.getName(), result);
			if (!isAdded) {
				isAdded = addIfExecutable("/usr/bin/nemo", "Reveal in Nemo", EditorSetting.selectionFileKey.getName(), result);
				if (!isAdded) {
					isAdded = addIfExecutable("/usr/bin/nautilus", "Reveal in Nautilus", EditorSetting.selectionFileKey.getName(), result);
				}
			}

			String gnomeTerminalCommand = "/usr/bin/gnome-terminal";
			if (new File(gnomeTerminalCommand).isFile()) {
				result.add(EditorSetting.forCommand("Open Terminal", gnomeTerminalCommand, "--working-directory " + EditorSetting.filePathKey.getName())
						.setHandlesDirectories(true)
						.setFilePattern("*")
						.setRefreshFiles(Boolean.FALSE));
			}

			String konsoleCommand = "/usr/bin/konsole";
			if (new File(konsoleCommand).isFile()) {
				result.add(EditorSetting.forCommand("Open Konsole", konsoleCommand, "--workdir " + EditorSetting.filePathKey.getName())
						.setHandlesDirectories(true)
						.setFilePattern("*")
						.setRefreshFiles(Boolean.FALSE));
			}
		}

		// Windows-only tools: a Git shell opened in the selected directory, and two index commands
		// that set or clear the executable flag and refresh files afterwards.
		if (Platform2.isWindows()) {
			result.add(EditorSetting.forCommand("Open Git-Shell", GIT_BASH_PATH, GIT_BASH_CD_ARGUMENT)
					.setWaitUntilFinished(false)
					.setHandlesDirectories(true)
					.setFilePattern("*")
					.setRefreshFiles(Boolean.FALSE));

			result.add(EditorSetting.forCommand("Set Executable Flag", "${git}", "update-index --chmod=+x -- " + EditorSetting.filePathKey.getName())
					.setWaitUntilFinished(true)
					.setHandlesDirectories(false)
					.setFilePattern("*")
					.setRefreshFiles(Boolean.TRUE));

			result.add(EditorSetting.forCommand("Unset Executable Flag", "${git}", "update-index --chmod=-x -- " + EditorSetting.filePathKey.getName())
					.setWaitUntilFinished(true)
					.setHandlesDirectories(false)
					.setFilePattern("*")
					.setRefreshFiles(Boolean.TRUE));
		}

		// Script directory appended to the install-directory variable name; on Linux, for example,
		// the format-patch path becomes that name followed by "/lib/format-patch.sh".
		String libDir;
		if (Platform2.isWindows()) {
			libDir = "\\lib\\";
		} else if (Platform2.isMac()) {
			libDir = "/Contents/Resources/";
		} else {
			libDir = "/lib/";
		}

		EditorSetting formatPatchTool;
		String formatPatchScript = libDir + "format-patch.sh";
		// On Windows the script runs through bash.exe from the Git installation, with its path
		// quoted; elsewhere the script itself is the command.
		if (Platform2.isWindows()) {
			formatPatchTool = EditorSetting.forCommand("Format Patch", GIT_DIR_TOOL.getName() + "\\bin\\bash.exe",
					"\"" + NORTEREX_DIR_TOOL.getName() + formatPatchScript + "\" " + EditorSetting.dirSelectKey.getName()
							+ " " + EditorSetting.commitKey.getName() + " " + EditorSetting.commit2Key.getName());
		} else {
			formatPatchTool = EditorSetting.forCommand("Format Patch", NORTEREX_DIR_TOOL.getName() + formatPatchScript,
					EditorSetting.dirSelectKey.getName() + " " + EditorSetting.commitKey.getName() + " " + EditorSetting.commit2Key.getName());
		}
		result.add(formatPatchTool.setWaitUntilFinished(true));

		result.add(EditorSetting.forCommand("Apply Patch", "${git}", "apply " + EditorSetting.fileOpenKey.getName())
				.setWaitUntilFinished(true));
		result.add(EditorSetting.forCommand("Verify Database", "${git}", "fsck --full --no-progress")
				.setWaitUntilFinished(true));

		String ffScript = libDir + "ff-merge.sh";
		EditorSetting ffMergeTool;
		if (Platform2.isWindows()) {
			ffMergeTool = EditorSetting.forCommand("Fast-Forward Merge", GIT_DIR_TOOL.getName() + "\\bin\\bash.exe",
					"\"" + NORTEREX_DIR_TOOL.getName() + ffScript + "\" " + EditorSetting.commitKey.getName());
		} else {
			ffMergeTool = EditorSetting.forCommand("Fast-Forward Merge", NORTEREX_DIR_TOOL.getName() + ffScript, EditorSetting.commitKey.getName());
		}
		result.add(ffMergeTool
				.setWaitUntilFinished(true)
				.setRefreshRepository(Boolean.TRUE)
				.setConfirmation("Do you want to fast forward '" + EditorSetting.commitKey.getName() + "' to its tracking branch?"));

		String pythonCommand = Platform2.isWindows() ? "python.exe" : "python3";
		// If findExecutable returns null, the forward-merge tool below is left out.
		File pythonLocation = FileUtils2.findExecutable(pythonCommand, true);

		String forwardScript = libDir + "git-forward-merge.sh";
		if (pythonLocation != null) {
			result.add(EditorSetting.forCommand("Merge Directly To", pythonLocation.getAbsolutePath(), "\"" + NORTEREX_DIR_TOOL.getName() + forwardScript + "\" " +
					EditorSetting.commitKey.getName() + " " + EditorSetting.commit2Key.getName())
					.setWaitUntilFinished(true)
					.setRefreshRepository(Boolean.TRUE)
					.setSynchronous(true)
					.setConfirmation("Do you want to merge changes to " + EditorSetting.commit2Key.getName() + " *without* checking out?"));
		}

		result.add(EditorSetting.forCommand("Git Version", "${git}", "--version")
				.setWaitUntilFinished(true));

		result.add(EditorSetting.forCommand("Git-LFS Version", "${git}", "lfs --version")
				.setWaitUntilFinished(true));

		result.add(EditorSetting.forCommand("Git Config", "${git}", "config --list --show-origin")
				.setWaitUntilFinished(true));

		return result;
	}

	/**
	 * Adds a reveal tool for the program only if it exists as a regular file; the result lets the
	 * caller stop at the first program found.
	 */
	private static boolean addIfExecutable(String fileName, String actionName, String command, List result) {
		File file = new File(fileName);
		if (!file.isFile()) {
			return false;
		}
		result.add(EditorSetting.forCommand(actionName, fileName, command)
				.setHandlesDirectories(true)
				.setFilePattern("*")
				.setRefreshFiles((Boolean) null));
		return true;
	}

	/**
	 * Returns the defaults that were new and, as a side effect, appends each of them to
	 * existingTools. A default that duplicates an earlier default in the same call is therefore
	 * also skipped.
	 */
	@NotNull
	public static List filterTools(@NotNull List defaultTools, @NotNull List existingTools, ToolEnvironment variables) {
		final Converter resolver = new ToolVariableResolver(variables);
		final List filteredTools = new ArrayList<>(defaultTools.size());
		for (Object object : defaultTools) {
			EditorSetting tool = (EditorSetting) object;
			if (addIfUnique(tool, resolver, existingTools)) {
				filteredTools.add(tool);
			}
		}
		return filteredTools;
	}

	/**
	 * Writes through a fresh registry whose flags are false and 0, so neither gitBashVbsFixed nor
	 * defaultsVersion is written to the file.
	 */
	public static void save(@NotNull List tools, @NotNull File fileName) throws IOException {
		final ClassIdentifierRegistry storage = createStorage(fileName);
		final ToolRegistry toolRegistry = new ToolRegistry(fileName, storage);
		CollectionUtils.replaceAllReturningEquality(toolRegistry.tools, tools);
		toolRegistry.saveTools();
	}


	private ToolRegistry(@NotNull File fileName, @NotNull ClassIdentifierRegistry storage) {
		this.tools = new ObservableItemList();
		this.variables = ToolEnvironment.EMPTY;
		this.toolsDir = fileName;
		this.storage = storage;
	}

	public void setVariables(ToolEnvironment local) {
		this.variables = local;
	}

	public ObservableItemList getTools() {
		return tools;
	}

	@NotNull
	public ToolEnvironment getVariables() {
		return variables;
	}

	/**
	 * Returns the first tool, in list order, that is used for opening and matches the
	 * case-normalized path, or null if none does.
	 */
	@Nullable
	public EditorSetting findTool(String file, boolean order) {
		file = PathUtils.normalizeCase(file);
		Iterator it = tools.iterator();
		while (it.hasNext()) {
			EditorSetting tool;
			tool = (EditorSetting) it.next();
			if (!tool.isUsedForOpen() || !tool.matchesFile(file, order)) {
				continue;
			}
			return tool;
		}
		return null;
	}

	@NotNull
	public CloneSession createVariableResolver() {
		return new CloneSession(this, storage);
	}

	/**
	 * A DataException during serialization goes to Assertions.exception instead of being thrown;
	 * only IOException from the write reaches the caller.
	 */
	public void saveTools() throws IOException {
		try {
			SettingsDocument document = XmlDocumentIo.toDocument(this, "Tools", storage);
			XmlDocumentIo.write(document, toolsDir);
		} catch (DataException e) {
			Assertions.exception(e);
		}
	}

	/**
	 * Acts only while defaultsVersion is 0. It merges the platform defaults into tools through
	 * filterTools, then raises the version so that later calls return at once.
	 */
	public void updateDefaults(@NotNull InstallLayout installLayout, @NotNull String newVariableValue) {
		if (defaultsVersion >= 1) {
			return;
		}

		List defaultTools = createDefaultTools(installLayout);

		filterTools(defaultTools, tools, variables);
		defaultsVersion = 2;
	}

	/**
	 * Rewrites an old Git shell tool that runs wscript.exe on "Git Bash.vbs" so that it calls
	 * git-bash.exe directly. The checks run in order: Windows, not already fixed, and a
	 * grandparent directory of the file that contains git-bash.exe but no "Git Bash.vbs". Only the
	 * first tool named "Open Git-Shell" whose command and parameters equal the old values,
	 * ignoring case, is changed. The method returns true only in that case.
	 */
	public boolean fixGitBashVbs(@Nullable File file) {
		if (file == null || !Platform2.isWindows()) {
			return false;
		}

		if (gitBashVbsFixed) {
			return false;
		}

		File installDir = file.getParentFile();
		if (installDir == null) {
			return false;
		}
		File installDir2 = installDir.getParentFile();
		if (installDir2 == null) {
			return false;
		}
		if (!new File(installDir2, "git-bash.exe").isFile()) {
			return false;
		}
		if (new File(installDir2, "Git Bash.vbs").isFile()) {
			return false;
		}
		for (Object object : tools) {
			EditorSetting tool = (EditorSetting) object;
			ToolCommand command = tool.getFileStarter();
			String command2 = command.getCommand();
			if (command2 == null || !"Open Git-Shell".equals(tool.getName())) {
				continue;
			}
			String arguments = command.getParameters();
			if (!command2.equalsIgnoreCase("wscript.exe") || !arguments.equalsIgnoreCase("\"${gitDir}\\Git Bash.vbs\" ${filePath}")) {
				continue;
			}
			command.setCommand(GIT_BASH_PATH);
			command.setParameters(GIT_BASH_CD_ARGUMENT);
			gitBashVbsFixed = true;
			return true;
		}
		return false;
	}

	public ToolRegistry copy() {
		return (ToolRegistry) ObjectCloner.cloneWith(this, storage);
	}

	/**
	 * A default whose command line cannot be built is dropped. It is compared only with tools of
	 * the same isUsedForOpen kind whose own command builds; any equal array rejects it, and
	 * otherwise it is appended to existingTools.
	 */
	private static boolean addIfUnique(EditorSetting tool, Converter resolver, @NotNull List existingTools) {
		String[] command;
		try {
			ToolCommand tc = tool.getFileStarter();
			command = tc.buildCommandLine(resolver);
		} catch (IOException e) {
			log.debug("Failed to add tool " + tool);
			return false;
		}
		for (Object object : existingTools) {
			EditorSetting otherTool = (EditorSetting) object;
			if (otherTool.isUsedForOpen() != tool.isUsedForOpen()) {
				continue;
			}
			String[] otherCommand;
			try {
				ToolCommand tc = otherTool.getFileStarter();
				otherCommand = tc.buildCommandLine(resolver);
			} catch (IOException e) {
				continue;
			}
			if (Arrays.equals(command, otherCommand)) {
				return false;
			}
		}
		existingTools.add(tool);
		return true;
	}

	/**
	 * Each call creates a separate registry whose "Tools" factory captures the file, so
	 * deserialized instances write back to that file.
	 */
	@NotNull
	private static ClassIdentifierRegistry createStorage(File file) {
		DefaultRegistry storage = new DefaultRegistry();
		storage.register("Tools", ToolRegistry.class, () -> new ToolRegistry(file, storage));
		EditorSetting.registerClasses(storage);
		return storage;
	}


	/**
	 * Optional fields are written only when set; readFrom supplies matching defaults when they are
	 * absent.
	 */
	@Override
	public void writeTo(@NotNull ValueWriter out) throws DataException {
		out.putList("tools", tools);
		if (gitBashVbsFixed) {
			out.putBoolean("fixedGitBashVbs", true);
		}
		if (defaultsVersion > 0) {
			out.putInt("defaultsVersion", defaultsVersion);
		}
	}

	/**
	 * The tools must be read before the version default is worked out. For example, an old file
	 * with three tools and no stored version gets 1, so updateDefaults then does nothing.
	 */
	@Override
	public void readFrom(@NotNull ValueReader in) throws DataException {
		in.getList("tools", tools);
		this.gitBashVbsFixed = in.getBoolean("fixedGitBashVbs", false);

		// without a stored version, existing tools count as version 1
		int defaultVersion = tools.size() > 0 ? 1 : 0;
		this.defaultsVersion = in.getInt("defaultsVersion", defaultVersion);
	}
}
