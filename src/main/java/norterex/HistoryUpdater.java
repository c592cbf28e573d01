/*
 * Produces a DetailsProvider for a log update request and may throw TaskCancelledException. DUMMY
 * ignores both arguments and yields LogDetails.DEFAULT.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface HistoryUpdater {
	HistoryUpdater DUMMY = (request, cancelToken) -> () -> LogDetails.DEFAULT;

	@NotNull
	DetailsProvider updateForNewLog(LogUpdateRequest request, CancelToken cancelToken) throws TaskCancelledException;
}
