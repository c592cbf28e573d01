package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Central access point to the application's services, none of which is null.
 */
public interface AppServices
{
    @NotNull
    EventBus getWindow();

    @NotNull
    RootSettingsMap getPreferences();

    @NotNull
    AppContext getContext();

    @NotNull
    ProjectProvider getProject();

    @NotNull
    RepositoryManager getRepositoryManager();

    @NotNull
    RepositoryTree getRepositoryTree();

    @NotNull
    SuppressionStore getCommandRunner();

    @NotNull
    ToolRegistry getTaskRunner();

    @NotNull
    ClientContext getLogger();

    @NotNull
    FileActions getNotifier();
}
