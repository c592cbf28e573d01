/*
 * Chooses a git-flow implementation from GitFlowConfig.getStrictCheck. When that flag is true,
 * createChecker returns GitFlowCommands, and otherwise GitFlowFinisher. Both work over the
 * RepositoryOperations built from the environment. Every canUse method returns the negation of the
 * same flag, so they always agree with each other. runCheck loads the git-flow configuration from
 * the repository and, only if one is found, validates the repository through GitFlowFinisher
 * whatever the flag says.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class ProviderChecker {
   private final GitFlowConfig registry;
   private final GitFlowCallbacks checker;
   private final ClientEnvironment settings;

   public static void runCheck(@NotNull ClientEnvironment environment, @NotNull CommandListener output) throws NorteRexException {
      if (environment == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
      } else if (output == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
      } else {
         // A null result means no git-flow configuration was loaded, and the check does nothing.
         GitFlowConfig registry = GitFlowConfig.loadFromFile(environment.getGitRepo(), environment.getCredentialsProvider());
         if (registry != null) {
            (new GitFlowFinisher(registry, new RepositoryOperations(environment))).validateRepository(output);
         }

      }
   }

   public static boolean canUseLocal() {
      return !isAvailable();
   }

   public static boolean canUseRemote() {
      return !isAvailable();
   }

   public static boolean canUseCache() {
      return !isAvailable();
   }

   public static boolean canUseNetwork() {
      return !isAvailable();
   }

   public ProviderChecker(@NotNull GitFlowConfig registry, @NotNull ClientEnvironment settings) {
      if (registry == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
      } else if (settings == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
      } else {
         this.registry = registry;
         // One RepositoryOperations is shared by every checker this instance creates.
         this.checker = new RepositoryOperations(settings);
         this.settings = settings;
      }
   }

   public GitFlowOperations createChecker() {
      if (isAvailable()) {
         return new GitFlowCommands(registry, settings, checker);
      } else {
         return new GitFlowFinisher(registry, checker);
      }
   }

   private static boolean isAvailable() {
      return GitFlowConfig.getStrictCheck();
   }
}
