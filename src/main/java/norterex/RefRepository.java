/*
 * Contract for a store of string entries that can be added, removed, checked, found, selected and
 * listed; changes and selection may reject input with ValidationException2.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface RefRepository {
	String describe(@NotNull BranchName entry);

	void addEntry(String content) throws ValidationException2;

	void removeEntry(String content) throws ValidationException2;

	boolean contains(String content);

	@Nullable
	String find(String content);

	void select(String key) throws ValidationException2;

	@NotNull
	List getEntries();
}
