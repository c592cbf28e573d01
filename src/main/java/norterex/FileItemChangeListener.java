/*
 * Callback pair for changes to a file model or a tree item; noOp is a shared listener that ignores
 * both.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface FileItemChangeListener
{
	FileItemChangeListener noOp = new NoOpChangeListener2();

	void onFileChanged( @NotNull FileModel fileModel, boolean showRates );
	void onItemChanged( @NotNull TreeController itemController, boolean showRates );
}
