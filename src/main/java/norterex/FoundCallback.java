package norterex;

import org.jetbrains.annotations.NotNull;

class FoundCallback implements OperationResult2 {
    @NotNull
    final ScanTask2 owner;

    FoundCallback(@NotNull ScanTask2 owner) {
        this.owner = owner;
    }

    @Override
    public void runInEdt(@NotNull DialogParent shell) {
        owner.owner.owner.openShell();
    }
}
