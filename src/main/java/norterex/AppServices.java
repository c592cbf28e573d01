/*
 * Declares accessors for the application's shared services, such as the event bus, preferences,
 * tool registry and repositories. Every accessor is annotated as never returning null.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface AppServices
{
    @NotNull
    EventBus getEventBus();

    @NotNull
    RootSettingsMap getPreferences();

    @NotNull
    HgSettingsProvider getContext();

    @NotNull
    ProjectProvider getProject();

    @NotNull
    ToolBarProvider getToolBarProvider();

    @NotNull
    SaveableState getRepositoryTree();

    @NotNull
    SuppressionStore getSuppressionStore();

    @NotNull
    ToolRegistry getToolRegistry();

    @NotNull
    ClientContext getRepositories();

    @NotNull
    FileActions getSettingsServices();
}
