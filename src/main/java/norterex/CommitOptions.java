/*
 * Immutable holder for a chooser context, an Enableable, an event bus and an optional bugtracker
 * context. It is built only through the static create factory, and the PageSource getters read the
 * values back.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CommitOptions implements PageSource {
  private final ChooserContext repository;
  private final Enableable pathFilter;
  private final BugtrackerContext diffOptions;
  private final EventBus workingArea;

  public static PageSource create(@NotNull ChooserContext context, @NotNull Enableable pathFilter, @NotNull EventBus workingArea, @Nullable BugtrackerContext diffOptions) {
    return new CommitOptions(context, pathFilter, workingArea, diffOptions);
  }

  private CommitOptions(ChooserContext repository, Enableable pathFilter, EventBus workingArea, @Nullable BugtrackerContext diffOptions) {
    this.repository = repository;
    this.pathFilter = pathFilter;
    this.workingArea = workingArea;
    this.diffOptions = diffOptions;
  }

  @Override
  @NotNull
  public ChooserContext getContext() {
    return this.repository;
  }

  @Override
  @NotNull
  public Enableable getBranches() {
    return this.pathFilter;
  }

  /**
   * Returns null when create was given no bugtracker context. The other getters are declared
   * non-null.
   */
  @Override
  public BugtrackerContext getCurrentHead() {
    return this.diffOptions;
  }

  @Override
  @NotNull
  public EventBus getSettings() {
    return this.workingArea;
  }
}
