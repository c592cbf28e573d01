/*
 * Path completion for the remote URL field that completes only prefixes leading up from the base
 * directory and offers only directories without a .git/config file.
 */
package norterex;

import java.io.File;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

final class RepositoryDirectoryFilter extends PathCompletion {
    RepositoryDirectoryFilter(PathConverter converter, boolean flag) {
        super(converter, flag);
    }

    @Override
    protected void processKey(@NotNull CaretState request, @NotNull Control control, @NotNull FlushingConsumer consumer) {
        if (request == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else if (control == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        } else if (consumer == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
        } else if (request.prefix.startsWith("../") && !TextUtils.containsChar(request.prefix, '\\')) {
            super.processKey(request, control, consumer);
        } else {
            consumer.flush();
        }
    }

    @Override
    protected boolean acceptFile(File directory) {
        // A directory is accepted only when it has no regular file at .git/config.
        return !(new File(directory, ".git/config")).isFile();
    }
}
