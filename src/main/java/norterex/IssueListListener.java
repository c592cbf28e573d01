/*
 * Callback that receives the issues chosen on the selection page once the choice is confirmed.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface IssueListListener {
  void handle(@NotNull List list);
}
