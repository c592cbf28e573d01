/*
 * Receives the repository and optional result when a repository command finishes, and supplies the
 * dialog parent for error messages.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface CommandCallback3 {

	void onFinished (@NotNull RepositoryRoot repository, @Nullable TextSource2 result);

	DialogParent getContext();

}
