/*
 * Callback that receives a list of items produced during a load.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface PullRequestListListener2
{
	void onResult(@NotNull List items);
}
