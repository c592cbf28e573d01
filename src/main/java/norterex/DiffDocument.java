package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Indexed item source. getItem may return null for an index.
 */
public interface DiffDocument
{

	int getSize();

	@Nullable
	Object getItem(int i);

}
