package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A provider of the {@linkplain ManagedSettings component context}.
 */
public interface ContextProvider {

	/**
	 * Never null.
	 */
	@NotNull
	ManagedSettings getContext();
}
