package norterex;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One entry of the conflict solver list: a file pattern and whether matching files are merged by
 * the built-in Conflict Solver or by an external merge tool.
 */
public class ConflictSolverConfig implements Persistable {
	/**
	 * The variables below, together with the left and right ones of {@link FileComparator}, are
	 * the names the external merge tool's parameters refer to.
	 */
	public static final ToolVariable baseFileKey = new ToolVariable("baseFile", "Base File");
	public static final ToolVariable baseTitleKey = new ToolVariable("baseTitle", "Base Title");
	public static final ToolVariable mergedFileKey = new ToolVariable("mergedFile", "Merged (Output) File");
	public static final ToolVariable mergedEncodingKey = new ToolVariable("mergedEncoding", "Merged (Output) File Encoding");

	/**
	 * The default pattern "*" matches every file.
	 */
	private String filePattern = "*";
	private boolean external;
	private ToolCommand externalSolver;

	/**
	 * Wraps a command stored by an older version, together with its flag.
	 */
	@NotNull
	public static ConflictSolverConfig create(boolean external, @Nullable ToolCommand command) {
		final ConflictSolverConfig config = new ConflictSolverConfig();
		config.external = external;
		config.externalSolver = command;
		return config;
	}

	public boolean isExternal() {
		return external;
	}

	public void setExternal(boolean external) {
		this.external = external;
	}

	public String getFilePattern() {
		return filePattern;
	}

	public void setFilePattern(String filePattern) {
		this.filePattern = filePattern;
	}

	/**
	 * Created lazily, so this never returns null.
	 */
	@NotNull
	public ToolCommand getExternalSolver() {
		if (externalSolver == null) {
			externalSolver = new ToolCommand();
		}
		return externalSolver;
	}

	/**
	 * The pattern is a comma-separated list; any one match is enough.
	 */
	public boolean matches(@NotNull String path) {
		return new AnyOfMatcher(PathUtils.normalizeCase(filePattern), ',').doesMatch(path);
	}

	/**
	 * Runs the external merge tool on the conflict's files and waits for it to finish; false when
	 * it could not be started (an error has then been shown).
	 */
	public boolean launchExternal(@NotNull ConflictFileSet files, @NotNull String encoding, @NotNull String title,
	                              @NotNull TaskContext taskContext, @NotNull DialogParent parent) {
		final Map variables = new HashMap();
		FileComparator.leftFileKey.putValue(files.getLeftFile().getAbsolutePath(), variables);
		FileComparator.rightFileKey.putValue(files.getRightFile().getAbsolutePath(), variables);
		baseFileKey.putValue(files.getBaseFile().getAbsolutePath(), variables);
		mergedFileKey.putValue(files.getOutputFile().getAbsolutePath(), variables);
		FileComparator.leftEncodingKey.putValue(encoding, variables);
		FileComparator.rightEncodingKey.putValue(encoding, variables);
		mergedEncodingKey.putValue(encoding, variables);
		FileComparator.leftTitleKey.putValue(nonNull(files.getLeftLabel()), variables);
		FileComparator.rightTitleKey.putValue(nonNull(files.getRightLabel()), variables);
		baseTitleKey.putValue(nonNull(files.getBaseLabel()), variables);
		return getExternalSolver().execute(CollectionUtils.converterFor(variables), true, title, null, null, parent,
				taskContext);
	}

	@NotNull
	private static String nonNull(@Nullable String label) {
		return label != null ? label : "";
	}

	@Override
	public void writeTo(@NotNull ValueWriter writer) throws DataException {
		writer.putString("filePattern", filePattern);
		writer.putBoolean("external", external);
		writer.putPersistable("externalSolver", getExternalSolver());
	}

	@Override
	public void readFrom(@NotNull ValueReader reader) throws DataException {
		filePattern = reader.getString("filePattern", filePattern);
		external = reader.getBoolean("external", external);
		externalSolver = (ToolCommand) reader.getPersistable("externalSolver", (Persistable) null);
		// A stored command without an executable cannot run, so the built-in solver is used.
		if (externalSolver != null && externalSolver.getCommand() == null) {
			external = false;
		}
	}
}
