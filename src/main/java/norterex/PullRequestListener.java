/*
 * Callback receiving each intermediate list of pull request items while they are fetched.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface PullRequestListener {
  void accept(@NotNull List list);
}
