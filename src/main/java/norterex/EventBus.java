/*
 * Contract for registering listeners under paths and firing path events; subscribe adds one
 * listener under several paths by calling addListener once per path, in the given order.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface EventBus
{
	void addListener( @NotNull String pathAsString, @NotNull PathListener listener );
	void removeListener( @NotNull PathListener listener );
	void fireEvent( @NotNull String pathAsString, @NotNull String... pathsAsStrings );

	/**
	 * Registers the listener for every given path.
	 */
	default void subscribe( @NotNull PathListener listener, @NotNull String... pathsAsStrings )
	{
		for( String path : pathsAsStrings ) addListener( path, listener );
	}
}
