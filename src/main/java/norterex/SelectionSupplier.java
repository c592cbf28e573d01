package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Supplies the repositories of the current selection, computed anew on every call.
 */
public interface SelectionSupplier {

	@NotNull
	Set getSelection();
}
