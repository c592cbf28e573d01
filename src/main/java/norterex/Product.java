package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The DeepGit product, as its windows and messages name it.
 */
public class Product {

  /** @return the product name shown to the user */
  @NotNull
  public static String getName() {
    return "DeepGit";
  }
}
