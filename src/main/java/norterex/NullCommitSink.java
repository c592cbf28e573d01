/*
 * Sink that reports itself non-empty, so callers checking isEmpty skip accept, which throws.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class NullCommitSink implements CommitSink {

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public void accept(@NotNull GraphCommitList commits) {
        throw new RegistrationException();
    }
}
