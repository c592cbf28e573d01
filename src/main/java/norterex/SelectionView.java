/*
 * Exposes a view's idle and open state, its frame manager, a refresh call, and the selection of a
 * given frame, which reports success.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface SelectionView {
	public boolean isIdle();

    public FrameManager getFrameManager();

    public void refresh();
    public boolean isOpen();

    public boolean select(@NotNull WindowFrame frame);
}
