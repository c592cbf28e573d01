package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Placeholder model node for a repository whose status is not known yet.
 */
public class UninitializedModel extends ModelNode {

    /**
     * Carries only the key; all RepoProvider answers come from ModelNode.
     */
    public UninitializedModel(@NotNull ModelKey key){
        super(key);
    }

    @Override
    public String toString(){
        return getKey() + "(uninitialized)";
    }
}
