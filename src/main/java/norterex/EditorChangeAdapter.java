/*
 * Forwards every editor change event to its owning PullDialog, which then refreshes its merge
 * checkbox.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class EditorChangeAdapter implements EditorListener
{
  @Override
  public void editorChanged(@NotNull final CheckableEditor event)
  {
  	if (event == null) throw new IllegalArgumentException("Argument " + 0 + " for @NotNull parameter must not be null");
    owner.updateMergeCheckbox();
  }

  EditorChangeAdapter(PullDialog owner)
	{
		this.owner = owner;
	}

	final PullDialog owner;
}
