package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Told when the value of an editor changes, so it can check the new value or update what depends
 * on it.
 */
public interface Validatable {

	void editorChanged(@NotNull EditorEvent event);
}
