/*
 * Singleton GraphStep with no effect: describe returns null, so WorkingTreeRows adds no step label
 * and skips decorate.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.Nullable;

class NoOpStep implements GraphStep {

	@Override
	@Nullable
	public String describe(List rows) {
		return null;
	}

	@Override
	public void decorate(LogCommitRow row) {
	}

	private NoOpStep() {
	}

	public static final NoOpStep INSTANCE=new NoOpStep();
}
