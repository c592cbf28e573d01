package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Listener for file and item changes; noOp is a shared instance that ignores both.
 */
public interface ChangeListener11
{
	ChangeListener11 noOp = new NoOpChangeListener2();

	void onFileChanged( @NotNull FileModel fileModel, boolean showRates );
	void onItemChanged( @NotNull TreeController itemController, boolean showRates );
}
