/*
 * Receives ModificationPopulator's start, its running progress count, and on success both result
 * lists.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface PopulationListener {
	void onStart();

	void onProgress(int count);

	void onFinished(@NotNull List<ConflictRegion> modifications, @NotNull List<AdhocModification> adhocModifications);
}
