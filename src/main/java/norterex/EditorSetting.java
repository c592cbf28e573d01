/*
 * Describes one external tool as a persistable setting: its menu name, accelerator, command with
 * parameters, file pattern, file/directory and ref/SHA scope, and its open, wait, confirmation and
 * refresh options. The static ToolVariable constants are the tokens a command's parameters may
 * use. The uses... methods test the command's parameter names against those tokens' keys to decide
 * what the tool applies to. setFilePattern keeps the transient filePatternMatcher in step with
 * filePattern, and matchesFile relies on that matcher. The setters and readFrom keep useForOpen
 * and waitUntilFinished from both being true. writeTo and readFrom store each field under a fixed
 * key, and readFrom also converts older keys and rewrites one macOS command path.
 */
package norterex;

import java.util.LinkedHashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class EditorSetting implements Persistable {
	/**
	 * Tokens a tool's parameters may reference; fileTokens and dialogTokens group them, and the
	 * uses... methods compare parameter names with their getKey() values.
	 */
	public static final ToolVariable filePathKey = new ToolVariable("filePath", "File or Directory Path");
	public static final ToolVariable fileNameKey = new ToolVariable("fileName", "File or Directory Name");
	public static final ToolVariable fileUriKey = new ToolVariable("fileUri", "File or Directory URI");
	public static final ToolVariable selectionFileKey = new ToolVariable("selectionFile", "Selection File");
	public static final ToolVariable encodingKey = new ToolVariable("encoding", "Configured Text File Encoding");
	public static final ToolVariable repositoryRootPathKey = new ToolVariable("repositoryRootPath", "Repository Root Path");
	public static final ToolVariable remoteUrlKey = new ToolVariable("remoteUrl", "Remote (Push) URL");
	public static final ToolVariable commitKey = new ToolVariable("commit", "Commit ID or Ref");
	public static final ToolVariable commit2Key = new ToolVariable("commit2", "2nd Commit ID or Ref (optional)");
	public static final ToolVariable fileOpenKey = new ToolVariable("fileOpen", "Show Open File Dialog");
	public static final ToolVariable fileSaveKey = new ToolVariable("fileSave", "Show Save File Dialog");
	public static final ToolVariable dirSelectKey = new ToolVariable("dirSelect", "Show Directory Selection Dialog");
	
	private String name;
	private String filePattern;
	private Boolean forFiles;
	private Boolean forRefs;
	private ToolCommand fileStarter;
	/**
	 * Rebuilt only by setFilePattern, which readFrom also calls; while it is null, matchesFile
	 * returns false for every path.
	 */
	private transient TextMatcher filePatternMatcher;
	private boolean useForOpen;
	private boolean waitUntilFinished;
	private Accelerator keystroke;
	private boolean requiresConfirmation;
	private String confirmationMessage;
	/**
	 * Whether the selected files, respectively the whole repository, are refreshed after the tool
	 * ran; null leaves the choice to the defaults of the caller.
	 */
	private Boolean refreshFiles;
	private Boolean refreshRepository;
	/**
	 * Whether the tool runs in the foreground, blocking further actions until it has finished.
	 */
	private boolean synchronous;
	
	/**
	 * getFileStarter lazily creates the command with the file path variable as default parameters,
	 * and setParameters then replaces those with args. No file pattern is set here, so the result
	 * matches no file until setFilePattern is called.
	 */
	public static EditorSetting forCommand(String title, String command, String args) {
		EditorSetting editorSetting = new EditorSetting();
		editorSetting.setName(title);
		editorSetting.getFileStarter().setCommand(command);
		editorSetting.getFileStarter().setParameters(args);
		return editorSetting;
	}
	
	/**
	 * setWaitUntilFinished(false) runs before setUseForOpen(true), which would clear the wait flag
	 * anyway. Pattern "*" with forFiles TRUE offers the tool for every file but never for
	 * directories.
	 */
	public static EditorSetting createOpenFile() {
		EditorSetting editorSetting = new EditorSetting();
		editorSetting.setName("Open File");
		editorSetting.setWaitUntilFinished(false);
		editorSetting.setUseForOpen(true);
		editorSetting.setFilePattern("*");
		editorSetting.setForFiles(Boolean.TRUE);
		editorSetting.useSystemOpener();
		return editorSetting;
	}
	
	/**
	 * A new set is built on each call, so callers may change it (ToolEditorPanel removes
	 * commit2Key from its copy); LinkedHashSet keeps file tokens ahead of dialog tokens.
	 */
	public static LinkedHashSet allTokens() {
		LinkedHashSet result = new LinkedHashSet();
		result.addAll(EditorSetting.fileTokens());
		result.addAll(EditorSetting.dialogTokens());
		return result;
	}
	
	/**
	 * Holds every non-dialog token, including the repository and commit ones, while usesFileTokens
	 * tests only five of them.
	 */
	public static LinkedHashSet fileTokens() {
		LinkedHashSet result = new LinkedHashSet();
		result.add(filePathKey);
		result.add(fileNameKey);
		result.add(fileUriKey);
		result.add(repositoryRootPathKey);
		result.add(selectionFileKey);
		result.add(remoteUrlKey);
		result.add(encodingKey);
		result.add(commitKey);
		result.add(commit2Key);
		return result;
	}
	
	public static LinkedHashSet dialogTokens() {
		LinkedHashSet result = new LinkedHashSet();
		result.add(fileOpenKey);
		result.add(fileSaveKey);
		result.add(dirSelectKey);
		return result;
	}
	
	/**
	 * Binds the persisted type names "Editor" and "FileStarter" to factories that create empty
	 * instances for reading.
	 */
	public static void registerClasses(DefaultRegistry registry) {
		registry.register("Editor", EditorSetting.class, new EditorSettingFactory());
		registry.register("FileStarter", ToolCommand.class, new FileStarterFactory());
	}
	
	public EditorSetting() {
	}
	
	@Override
	public String toString() {
		// Goes through getFileStarter, so calling toString on a setting without a command creates
		// the default one as a side effect.
		return this.getFileStarter().toString();
	}
	
	public String getName() {
		return this.name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public Accelerator getKeystroke() {
		return this.keystroke;
	}
	
	public void setKeystroke(@Nullable Accelerator keystroke) {
		this.keystroke = keystroke;
	}
	
	public String getFilePattern() {
		return this.filePattern;
	}
	
	/**
	 * A null pattern becomes "*". The matcher gets the case-normalized pattern with ',' as the
	 * separator, for example "*.txt,*.md". Returns this so calls can be chained.
	 */
	public EditorSetting setFilePattern(@Nullable String filePattern) {
		if(filePattern == null) {
			filePattern = "*";
		}
		
		this.filePattern = filePattern;
		this.filePatternMatcher = new AnyOfMatcher(PathUtils.normalizeCase(filePattern), ',');
		return this;
	}
	
	/**
	 * Lazy creation: a new command's parameters default to the file path variable's name, so a
	 * fresh tool is handed the selected path.
	 */
	public ToolCommand getFileStarter() {
		if(this.fileStarter == null) {
			this.fileStarter = new ToolCommand();
			this.fileStarter.setParameters(filePathKey.getName());
		}
		
		return this.fileStarter;
	}
	
	@Nullable
	public Boolean getForFiles() {
		return this.forFiles;
	}
	
	/**
	 * Null means both kinds: matchesFile then accepts files and directories, and
	 * getHandlesDescription shows "files/directories".
	 */
	public EditorSetting setForFiles(@Nullable Boolean forFiles) {
		this.forFiles = forFiles;
		return this;
	}
	
	/**
	 * A tool that handles directories is offered for files and directories alike; otherwise it is
	 * offered for files only.
	 */
	public EditorSetting setHandlesDirectories(boolean handlesDirectories) {
		return this.setForFiles(handlesDirectories ? null : Boolean.TRUE);
	}
	
	public Boolean getForRefs() {
		return this.forRefs;
	}
	
	/**
	 * Null means both refs and SHAs; here the value only shapes getHandlesDescription.
	 */
	public EditorSetting setForRefs(@Nullable Boolean forRefs) {
		this.forRefs = forRefs;
		return this;
	}
	
	/**
	 * Both flags are checked, so a setting that waits for its tool is never reported as an opener,
	 * even if the fields were assigned directly.
	 */
	public boolean isUsedForOpen() {
		return useForOpen && !waitUntilFinished;
	}
	
	/**
	 * Turning open on clears waitUntilFinished; turning it off leaves the wait flag as it was.
	 */
	public EditorSetting setUseForOpen(boolean useForOpen) {
		this.useForOpen = useForOpen;
		if(useForOpen) {
			this.waitUntilFinished = false;
		}
		
		return this;
	}
	
	public boolean isWaitUntilFinished() {
		return this.waitUntilFinished;
	}
	
	/**
	 * Mirror of setUseForOpen: waiting clears useForOpen, and not waiting changes nothing else.
	 */
	public EditorSetting setWaitUntilFinished(boolean waitUntilFinished) {
		this.waitUntilFinished = waitUntilFinished;
		if(waitUntilFinished) {
			this.useForOpen = false;
		}
		
		return this;
	}
	
	public boolean isRequiresConfirmation() {
		return this.requiresConfirmation;
	}
	
	public EditorSetting setRequiresConfirmation(boolean requiresConfirmation) {
		this.requiresConfirmation = requiresConfirmation;
		return this;
	}
	
	/**
	 * Asks for confirmation with the given message before the tool runs.
	 */
	public EditorSetting setConfirmation(@NotNull String confirmationMessage) {
		return this.setRequiresConfirmation(true).setConfirmationMessage(confirmationMessage);
	}
	
	public EditorSetting setRefreshFiles(@Nullable Boolean refreshFiles) {
		this.refreshFiles = refreshFiles;
		return this;
	}
	
	public EditorSetting setRefreshRepository(@Nullable Boolean refreshRepository) {
		this.refreshRepository = refreshRepository;
		return this;
	}
	
	public EditorSetting setSynchronous(boolean synchronous) {
		this.synchronous = synchronous;
		return this;
	}
	
	public String getConfirmationMessage() {
		return this.confirmationMessage;
	}
	
	public EditorSetting setConfirmationMessage(@Nullable String confirmationMessage) {
		this.confirmationMessage = confirmationMessage;
		return this;
	}
	
	/**
	 * Command, then a space and the parameters only when they are non-empty; command "open" with
	 * parameters "-a" gives "open -a", and empty parameters give just "open".
	 */
	public String getDisplayName() {
		StringBuilder sb = new StringBuilder();
		sb.append(this.getFileStarter().getCommand());
		String args = this.getFileStarter().getParameters();
		if(args.length() > 0) {
			sb.append(" ");
			sb.append(args);
		}
		
		return sb.toString();
	}
	
	/**
	 * Three conditions must hold: the matcher exists and accepts the path, a command exists (the
	 * field is read, so nothing is created lazily), and forFiles is null or equals isFile. With
	 * forFiles TRUE and isFile false the result is false.
	 */
	public boolean matchesFile(String path, boolean isFile) {
		if(this.filePatternMatcher != null && this.filePatternMatcher.doesMatch(path)) {
			if(this.fileStarter == null) {
				return false;
			} else {
				return this.forFiles == null || this.forFiles.booleanValue() == isFile;
			}
		} else {
			return false;
		}
	}
	
	public String getMenuLabel() {
		// The "*" prefix marks open tools and reads the raw field, not isUsedForOpen; "Edit" with
		// useForOpen set becomes "*Edit".
		return (new StringBuilder()).append(this.useForOpen ? "*" : "").append(this.name).toString();
	}
	
	/**
	 * File tools take precedence over commit tools. Pattern "*.txt" with forFiles TRUE gives
	 * "*.txt files". Pattern "*" with forFiles null gives "All files/directories". A commit tool
	 * with forRefs null gives "Refs/SHAs", and any other tool gives "".
	 */
	public String getHandlesDescription() {
		String handlesTemplate;
		if(this.usesFileTokens()) {
			StringBuilder sb = new StringBuilder();
			if("*".equals(this.filePattern)) {
				sb.append("All");
			} else {
				sb.append(this.filePattern);
			}
			
			if(this.forFiles != null) {
				sb.append(' ');
				sb.append(this.forFiles.booleanValue()? "files": "directories");
			} else {
				sb.append(" files/directories");
			}
			
			handlesTemplate = sb.toString();
		} else if(this.usesCommitTokens(false)) {
			if(this.forRefs == null) {
				handlesTemplate = "Refs/SHAs";
			} else if(this.forRefs.booleanValue()) {
				handlesTemplate = "Refs";
			} else {
				handlesTemplate = "SHAs";
			}
		} else {
			handlesTemplate = "";
		}
		
		return handlesTemplate;
	}
	
	/**
	 * Only path, name, URI, encoding and selection-file tokens count; repository, commit and
	 * dialog tokens leave this false.
	 */
	public boolean usesFileTokens() {
		Set names = this.getFileStarter().getParameterNames();
		return names.contains(filePathKey.getKey())
				|| names.contains(fileNameKey.getKey())
				|| names.contains(fileUriKey.getKey())
				|| names.contains(encodingKey.getKey())
				|| names.contains(selectionFileKey.getKey());
	}
	
	public boolean usesRepositoryTokens() {
		Set names = this.getFileStarter().getParameterNames();
		return names.contains(repositoryRootPathKey.getKey())
				|| names.contains(remoteUrlKey.getKey());
	}
	
	/**
	 * Removes the fileOpen and fileSave keys from the returned names before checking for
	 * emptiness. dirSelect is not removed, so a command using it returns false.
	 */
	public boolean hasNoTokensExceptDialogs() {
		Set names = this.getFileStarter().getParameterNames();
		names.remove(fileOpenKey.getKey());
		names.remove(fileSaveKey.getKey());
		return names.isEmpty();
	}
	
	/**
	 * With requireBoth false the commit token alone suffices; with true the command must use
	 * commit and commit2.
	 */
	public boolean usesCommitTokens(boolean requireBoth) {
		Set names = this.getFileStarter().getParameterNames();
		return !names.contains(commitKey.getKey()) ? false : (!requireBoth || names.contains(commit2Key.getKey()));
	}
	
	/**
	 * Picks the platform's opener. Windows passes the path after the FileProtocolHandler entry
	 * point; macOS and other systems pass only the path token.
	 */
	private void useSystemOpener() {
		ToolCommand tool = this.getFileStarter();
		if(Platform2.isWindows()) {
			tool.setCommand("rundll32.exe");
			tool.setParameters("URL.DLL,FileProtocolHandler " + filePathKey.getName());
		} else if(Platform2.isMac()) {
			tool.setCommand("/usr/bin/open");
			tool.setParameters(filePathKey.getName());
		} else {
			tool.setCommand("xdg-open");
			tool.setParameters(filePathKey.getName());
		}
	}
	
	@Override
	public void writeTo(@NotNull ValueWriter writer) throws DataException {
		if(writer == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"0"}));
		} else {
			writer.putString("name", this.name);
			Accelerator.write("keystroke", this.keystroke, writer);
			writer.putPersistable("fileStarter", this.fileStarter);
			writer.putBoolean("useForOpen", this.useForOpen);
			writer.putBoolean("waitUntilFinished", this.waitUntilFinished);
			writer.putString("filePattern", this.filePattern);
			writer.putBoolean("forFilesNotDirectories", this.forFiles);
			writer.putBoolean("forRefsNotShas", this.forRefs);
			writer.putBoolean("requiresConfirmation", this.requiresConfirmation);
			writer.putString("confirmationMessage", this.confirmationMessage);
			writer.putBoolean("refreshFiles", this.refreshFiles);
			writer.putBoolean("refreshRepository", this.refreshRepository);
			writer.putBoolean("synchronous", this.synchronous);
		}
	}
	
	@Override
	public void readFrom(@NotNull ValueReader reader) throws DataException {
		if(reader == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"0"}));
		} else {
			// Fields are read in order, and the nullable ones fall back to null or to their
			// current values when their keys are absent.
			this.name = reader.getString("name", (String)null);
			this.keystroke = Accelerator.read("keystroke", reader);
			this.fileStarter = (ToolCommand)reader.getPersistable("fileStarter", (Persistable)null);
			// Conversion of older data runs only when no command was stored and "systemOpenOrEdit"
			// is true. "systemEdit" then selects the "edit" command with the default file path
			// parameter; otherwise the platform opener is used.
			if(this.fileStarter == null && reader.getBoolean("systemOpenOrEdit", false)) {
				ToolCommand tool = this.getFileStarter();
				if(reader.getBoolean("systemEdit", false)) {
					tool.setCommand("edit");
				} else {
					this.useSystemOpener();
				}
			}
			
			// A missing key means an opener. The wait flag defaults to the opposite and is forced
			// false for openers, so stored useForOpen=true with waitUntilFinished=true reads back
			// with waiting off.
			this.useForOpen = reader.getBoolean("useForOpen", true);
			this.waitUntilFinished = reader.getBoolean("waitUntilFinished", !this.useForOpen) && !this.useForOpen;
			// Goes through the setter so the matcher is rebuilt; a missing pattern becomes "*".
			this.setFilePattern(reader.getString("filePattern", (String)null));
			// A missing key restricts the tool to files.
			this.forFiles = reader.getBoolean("forFilesNotDirectories", Boolean.TRUE);
			this.forRefs = reader.getBoolean("forRefsNotShas", (Boolean)null);
			// Defaults are the current field values, so a new instance gets false and null when
			// the keys are absent.
			this.requiresConfirmation = reader.getBoolean("requiresConfirmation", this.requiresConfirmation);
			this.confirmationMessage = reader.getString("confirmationMessage", this.confirmationMessage);
			this.refreshFiles = reader.getBoolean("refreshFiles", (Boolean)null);
			this.refreshRepository = reader.getBoolean("refreshRepository", (Boolean)null);
			this.synchronous = reader.getBoolean("synchronous", false);
			// On macOS a command under "${norteRexDir}/Contents/MacOS/" is moved to
			// Contents/Resources with the rest of its path kept: ".../Contents/MacOS/tool" becomes
			// ".../Contents/Resources/tool".
			if(Platform2.isMac() && this.fileStarter != null) {
				String cmd = this.fileStarter.getCommand();
				String mask = "${norteRexDir}/Contents/MacOS/";
				if(cmd.startsWith("${norteRexDir}/Contents/MacOS/")) {
					this.fileStarter.setCommand("${norteRexDir}/Contents/Resources/" + cmd.substring("${norteRexDir}/Contents/MacOS/".length()));
				}
			}
			
		}
	}
}
