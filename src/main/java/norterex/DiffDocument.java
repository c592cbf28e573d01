package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Indexed item source. getLineObject may return null for an index.
 */
public interface DiffDocument
{

	int getLineCount();

	@Nullable
	Object getLineObject(int i);

}
