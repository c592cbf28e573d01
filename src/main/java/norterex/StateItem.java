/*
 * Holds fixed display attributes set at construction, plus four mutable view-state fields.
 * updateState replaces all four at once and calls bumpSequence on the listener only when at least
 * one of them changed. setListener must therefore run before the first updateState call that
 * changes anything, or that call throws NullPointerException.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class StateItem extends LineEntry
{
  private final FileLine context;
  private final GitCommitInfo view;
  private final boolean flagA;
  private final boolean flagB;
  private final int level;
  private final Commit settings;
  private final boolean flagC;
  private final boolean flagD;
  private final boolean flagE;
  private final boolean flagF;
  /**
   * The mutable fields start as null or false until updateState is called.
   */
  private ChangeMode selection;
  private boolean selected;
  private boolean expanded;
  private boolean visible;
  private Credentials listener;

  public StateItem(@Nullable FileLine context, @Nullable GitCommitInfo view, boolean isExpanded,
      boolean isVisible, int level, @NotNull Commit settings, boolean isIncoming, boolean isInbound,
      boolean monitored, boolean fetching)
  {
    this.context = context;
    this.view = view;
    // The constructor's isExpanded and isVisible values go to flagA and flagB, separate from the
    // mutable expanded and visible fields.
    this.flagA = isExpanded;
    this.flagB = isVisible;
    this.level = level;
    this.settings = settings;
    this.flagC = isIncoming;
    this.flagD = isInbound;
    this.flagE = monitored;
    this.flagF = fetching;
  }

  @Nullable
  public FileLine getContext()
  {
    return this.context;
  }

  @Nullable
  public GitCommitInfo getView()
  {
    return this.view;
  }

  public boolean isFlagA()
  {
    return this.flagA;
  }

  public boolean isFlagB()
  {
    return this.flagB;
  }

  public int getLevel()
  {
    return this.level;
  }

  public boolean isFlagC()
  {
    return this.flagC;
  }

  public boolean isFlagD()
  {
    return this.flagD;
  }

  public boolean isFlagE()
  {
    return this.flagE;
  }

  public boolean isFlagF()
  {
    return this.flagF;
  }

  @NotNull
  public Commit getSettings()
  {
    return this.settings;
  }

  @Nullable
  public ChangeMode getSelection()
  {
    return this.selection;
  }

  public boolean isSelected()
  {
    return this.selected;
  }

  public boolean isExpanded()
  {
    return this.expanded;
  }

  public boolean isVisible()
  {
    return this.visible;
  }

  public void updateState(@Nullable ChangeMode selection, boolean isSelected,
      boolean isExpanded, boolean isVisible)
  {
    // selection is compared by reference. Calling twice with identical values returns early on the
    // second call, with no sequence bump.
    if (this.selection == selection && this.selected == isSelected
        && this.expanded == isExpanded && this.visible == isVisible)
    {
      return;
    }

    this.selection = selection;
    this.selected = isSelected;
    this.expanded = isExpanded;
    this.visible = isVisible;
    // Reached only after a real change; listener is null until setListener has run.
    listener.bumpSequence();
  }

  /**
   * Package-private, so only code in this package can attach the listener.
   */
  void setListener(@NotNull Credentials listener)
  {
    this.listener = listener;
  }
}
