/*
 * Extends DocumentPair with one accessor, getProject, declared never to return null.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface ProjectProvider extends DocumentPair
{
    @NotNull
    KeyStrokeMapping getProject();
}
