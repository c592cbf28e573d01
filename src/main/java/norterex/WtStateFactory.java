/*
 * Creates the HistoryUpdater that LogInitTask passes to GraphLogModel.create for a new LogModel.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface WtStateFactory
{
	HistoryUpdater createWtState(@NotNull LogModel model);
}
