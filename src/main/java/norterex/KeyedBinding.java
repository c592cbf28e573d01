/*
 * A LabeledRef binding a commit to an optional node key, with getKey returning the commit.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class KeyedBinding extends LabeledRef {
  public KeyedBinding(@NotNull TextSource2 commit, @Nullable NodeKey ref) {
    super(commit, ref);
  }

  public TextSource2 getKey() {
    return key;
  }
}
