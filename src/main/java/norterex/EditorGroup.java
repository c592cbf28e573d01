/*
 * Contract for a group of editors that a compare view drives as a unit: model, scrolling,
 * selection, editability, refresh, title and change listeners.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface EditorGroup
    extends Disposable
{
    void setModel(@NotNull FontFactory diffModel);

    void scrollToLine(int lineIndex);

    void selectLine(int lineIndex);

    void setEditable(boolean editable);

    void refresh();

    EditorPane getEditor();

    void addGroupListener(GroupChangeListener listener);

    @Nullable
    String getTitle();

    void setTitle(@Nullable String title);
}
