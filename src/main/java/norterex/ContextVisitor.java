/*
 * Single-method callback taking a changeset, revision, scheduler and EDT holder, none of them
 * null.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface ContextVisitor {

  void visit(@NotNull Changeset generator, @NotNull OptionalRevision ref,
      @NotNull TaskScheduler cache, @NotNull EdtHolder callback);
}
