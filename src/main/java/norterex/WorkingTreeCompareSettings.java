/*
 * File compare settings plus one flag, compareWithWorkingTree, which hasIndex reports and which is
 * persisted after the inherited fields.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class WorkingTreeCompareSettings extends FileCompareSettings implements IndexChecker {

	private boolean compareWithWorkingTree;

	/**
	 * Reports the compare-with-working-tree flag, which stays false until it is set or read.
	 */
	@Override
	public boolean hasIndex() {
		return this.compareWithWorkingTree;
	}

	public void setCompareWithWorkingTree(boolean compareWithWorkingTree) {
		this.compareWithWorkingTree = compareWithWorkingTree;
	}

	@Override
	public void writeTo(@NotNull ValueWriter writer) throws DataException {
		if (writer == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		} else {
			super.writeTo(writer);
			writer.putBoolean("compareWithWorkingTree", this.compareWithWorkingTree);
		}
	}

	/**
	 * The inherited fields are read first, as writeTo writes them first; a missing key keeps the
	 * current flag.
	 */
	@Override
	public void readFrom(@NotNull ValueReader reader) throws DataException {
		if (reader == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		} else {
			super.readFrom(reader);
			this.compareWithWorkingTree = reader.getBoolean("compareWithWorkingTree", this.compareWithWorkingTree);
		}
	}
}
