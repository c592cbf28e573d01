package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The investigate tool's product name, as its windows and messages spell it.
 */
public class Product {

  /** @return the product name shown to the user */
  @NotNull
  public static String getName() {
    return "DeepGit";
  }
}
