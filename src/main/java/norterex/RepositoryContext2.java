/*
 * Repository context that extends BranchCallback with accessors for a command cache, an
 * environment factory, configuration and a task queue; getClientConfig is declared non-null here.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface RepositoryContext2 extends BranchCallback {
   @NotNull
   CommandContext2 getRepositoryCache();

   @Nullable
   OutputSink findReference(OutputSource source);

   @NotNull
   EnvironmentFactory getEnvironmentFactory();

   @Override
   @NotNull
   ClientConfig getClientConfig(boolean reload);

   @NotNull
   FileHandler2 getRepositoryConfig();

   @NotNull
   TaskQueue getRemoteSet();
}
