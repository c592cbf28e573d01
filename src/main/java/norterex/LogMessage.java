package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Log text that is costly to build; a {@link Logger2} asks for it only when the level it is
 * logged at is enabled.
 */
@FunctionalInterface
public interface LogMessage {
	@NotNull
	String message();
}
