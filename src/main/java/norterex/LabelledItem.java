package norterex;

import org.jetbrains.annotations.Nullable;

public interface LabelledItem extends KeyedNode {
    @Nullable
    PersonInfo getParentRef();

    @Nullable
    PersonInfo getHeadRef();

    /**
     * May be null; callers then show nothing.
     */
    @Nullable
    String getLabel();
}
