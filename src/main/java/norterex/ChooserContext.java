/*
 * Services a log chooser takes from its host: formatting, ref settings, client environments, the
 * shared node-cache holder, an executor, window state, events and settings.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface ChooserContext extends CommitRowFactory, LogRootSettingsProvider {
    @NotNull DateFormatSource getDateFormatSource();

    @NotNull RefSettings refSettings();

    @NotNull EnvironmentFactory getClientFactory();

    @NotNull NodeCacheHolder getNodeCacheHolder();

    @NotNull TaskContext getExecutor();

    @NotNull WindowStateProvider getWindowStateProvider();

    @NotNull EventBus getEventBus();

    @NotNull Settings getSettings();
}
