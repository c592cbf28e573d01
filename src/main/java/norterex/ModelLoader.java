/*
 * Reports readiness and applies a FileSet with an optional initial scroll, possibly failing with
 * NorteRexException.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

public interface ModelLoader
{
	boolean isReady();

	void applyModel(FileSet commitBranches, @Nullable Revelation initialScroll) throws NorteRexException;
}
