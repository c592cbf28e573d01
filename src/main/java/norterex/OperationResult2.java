package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface OperationResult2 {
    void runInEdt(@NotNull DialogParent parent);

    @Nullable
    static OperationResult2 chain(@Nullable OperationResult2 first, @Nullable OperationResult2 second) {
        return first == null ? second : (second == null ? first : (parent) -> {
            first.runInEdt(parent);
            second.runInEdt(parent);
        });
    }
}
