/*
 * Supplies a file's content as produced by a clean filter command. Each size or read request runs
 * the command again, in the repository work directory, with the file as stdin. The command's
 * stdout goes to a LengthCounter or ReadConsumer, which report back through one-element arrays.
 */
package norterex;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import lombok.SneakyThrows;

class FilteredContentReader implements SizedContentSource {

    final Logger2 log;
    final UnixPath path;
    final File file;
    final List<String> tokens;
    final CleanFilterFactory factory;

    FilteredContentReader(CleanFilterFactory factory, Logger2 log, UnixPath path, File file, List<String> tokens) {
        this.factory = factory;
        this.log = log;
        this.path = path;
        this.file = file;
        this.tokens = tokens;
    }

    @Override
    public long getSize() {
        final long[] length = new long[]{0};
        runFilter(new LengthCounter(this, length));
        if (log != null) {
            log.trace(path + ": createFilteredContentReader:computeLength: length=" + length[0]);
        }
        return length[0];
    }

    @Override
    @SneakyThrows
    public Object read(StreamConsumer3 consumer) {
        final Object[] res = new Object[1];
        runFilter(new ReadConsumer(this, res, consumer));
        // A null result is treated as a cancellation. ReadConsumer leaves null when the consumer
        // cancels, and a consumer that returns null also ends up here.
        if (res[0] == null) {
            if (log != null) {
                log.trace(path + ": createFilteredContentReader:read: res == null");
            }
            throw new OperationCancelledException();
        }
        return res[0];
    }

    @SneakyThrows
    private void runFilter(final CancellableStreamConsumer consumer) {
        final ByteArrayOutputStream error = new ByteArrayOutputStream();
        try (FileInputStream in = new FileInputStream(file)) {
            // CancelToken.NEVER means this run cannot be stopped from here; stderr is only
            // collected and traced, not treated as failure.
            factory.context.execute(tokens, factory.workDir, consumer, error, in, CancelToken.NEVER, ExecutedCommandListener.DUMMY);
        }
        if (error.size() > 0) {
            CleanFilterFactory.log.trace(new String(error.toByteArray(), StandardCharsets.UTF_8));
        }
    }
}
