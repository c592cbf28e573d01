package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The files of one conflict as the Conflict Solver opens them: the left and right versions, the
 * common base, the output file the merge result is written to, and a title and encoding for each.
 */
public final class ConflictFileSet {
	private final File leftFile;
	private final String leftLabel;
	private final File rightFile;
	private final String rightLabel;
	private final File baseFile;
	private final String baseLabel;
	private final File outputFile;
	private final Identified leftEncoding;
	private final Identified rightEncoding;
	private final Identified baseEncoding;
	private final Identified outputEncoding;

	public ConflictFileSet(@NotNull File leftFile, @Nullable String leftLabel,
	                       @NotNull File rightFile, @Nullable String rightLabel,
	                       @NotNull File baseFile, @Nullable String baseLabel,
	                       @NotNull File outputFile,
	                       @NotNull Identified leftEncoding, @NotNull Identified rightEncoding,
	                       @NotNull Identified baseEncoding, @NotNull Identified outputEncoding) {
		this.leftFile = leftFile;
		this.leftLabel = leftLabel;
		this.rightFile = rightFile;
		this.rightLabel = rightLabel;
		this.baseFile = baseFile;
		this.baseLabel = baseLabel;
		this.outputFile = outputFile;
		this.leftEncoding = leftEncoding;
		this.rightEncoding = rightEncoding;
		this.baseEncoding = baseEncoding;
		this.outputEncoding = outputEncoding;
	}

	@NotNull
	public File getLeftFile() {
		return leftFile;
	}

	@Nullable
	public String getLeftLabel() {
		return leftLabel;
	}

	@NotNull
	public File getRightFile() {
		return rightFile;
	}

	@Nullable
	public String getRightLabel() {
		return rightLabel;
	}

	@NotNull
	public File getBaseFile() {
		return baseFile;
	}

	@Nullable
	public String getBaseLabel() {
		return baseLabel;
	}

	@NotNull
	public File getOutputFile() {
		return outputFile;
	}

	@NotNull
	public Identified getLeftEncoding() {
		return leftEncoding;
	}

	@NotNull
	public Identified getRightEncoding() {
		return rightEncoding;
	}

	@NotNull
	public Identified getBaseEncoding() {
		return baseEncoding;
	}

	@NotNull
	public Identified getOutputEncoding() {
		return outputEncoding;
	}
}
