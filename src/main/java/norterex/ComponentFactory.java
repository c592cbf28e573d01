/*
 * Creates a component object for the given parent object.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface ComponentFactory {
	@NotNull
	Object createComponent( @NotNull Object parent );
}
