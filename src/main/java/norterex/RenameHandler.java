/*
 * Callback receiving each detected rename as a removed and added change pair plus its similarity
 * score.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface RenameHandler {

  void handleRename(@NotNull StatusChange removed, @NotNull StatusChange added, int score);

}
