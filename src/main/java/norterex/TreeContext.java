package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * What a push needs from the settings: the push settings of the repository and the repository
 * options, which say whether tags are pushed and whether tracking is configured without asking.
 */
public class TreeContext {
  private final Revision pushSettings;
  private final RepositoryOptions options;

  public TreeContext(@NotNull Revision pushSettings, @NotNull RepositoryOptions options) {
    this.pushSettings = pushSettings;
    this.options = options;
  }

  /**
   * Whether tags are pushed along with the branches.
   */
  public boolean getRoot() {
    return this.options.isPushTags();
  }

  /**
   * Whether tracking is configured for pushed branches without asking the user.
   */
  public boolean isNoPrompt() {
    return this.options.isAlwaysConfigureTracking();
  }
}
