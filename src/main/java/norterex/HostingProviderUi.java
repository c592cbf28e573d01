/*
 * Contract for a provider's UI: it builds a panel using a mnemonic assigner, decides whether it
 * accepts a remote location, and may supply an icon.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface HostingProviderUi {
   @NotNull
   Composite createPanel(@NotNull Composite parent, @NotNull MnemonicAssigner assigner);

   boolean accepts(@NotNull RemoteLocation location, @NotNull DialogParent context);

   @Nullable
   EnvironmentCallback getIcon();
}
