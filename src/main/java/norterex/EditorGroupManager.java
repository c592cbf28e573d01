/*
 * Contract for an object that builds its widget on a display, tracks editor groups added and
 * removed, and supplies a non-null diff state.
 */
package norterex;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

public interface EditorGroupManager
{
    ThemeColors2 createWidget(Display display);

    BackgroundProvider getSettingsProvider();

    void addGroup(EditorGroup group);

    void removeGroup(EditorGroup group);

    @NotNull
    NameFormatter getDiffState();
}
