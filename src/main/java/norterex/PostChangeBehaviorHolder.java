package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Supplies the focus behaviour a diff view applies after a change has been taken over.
 */
public interface PostChangeBehaviorHolder {
    @NotNull
    PostChangeBehavior getPostChangeBehavior();
}
