/*
 * Settings dialog that refreshes itself whenever text-component preferences change. It subscribes
 * to the event bus once its shell is set up and unsubscribes before the superclass disposal runs.
 */
package norterex;

import java.util.Set;

import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TextComponentsSettingsPanel extends ConflictSolverDialog implements PathListener {

	 private final EventBus registry;

	    public TextComponentsSettingsPanel(
	            @NotNull FrameManager manager,
	            String title,
	            boolean modal,
	            @Nullable UiAction task,
	            @NotNull ConflictSolverContext context,
	            @NotNull EventBus registry,
	            @NotNull WindowStateProvider windowLocation) {
	        super(title, modal, task, context, manager, windowLocation);
	        this.registry = registry;

	        // Called after the registry is assigned, because initShell reads it to subscribe.
	        ensureInitialized();
	    }

	    @Override
	    public void event(@NotNull Set paths) {
	        // Any path set triggers a full refresh; the paths themselves are ignored.
	        onRefresh();
	    }

	    @Override
	    protected void initShell(@NotNull Shell shell) {
	        super.initShell(shell);

	        registry.addListener("settings.preferences.textcomponents", this);
	    }

	    @Override
	    protected void onDisposed() {
	        // Unsubscribes before the superclass disposal, so events stop arriving first.
	        registry.removeListener(this);

	        super.onDisposed();
	    }
}
