/*
 * Adapts an ObjectConsumer to the FlushingConsumer that FileChooser.showDialog expects. A chosen
 * file arrives in consume, is cast to File and passed through accept to the wrapped callback;
 * flush, which showDialog sends when no file is chosen, does nothing, so the callback only ever
 * hears of a chosen file.
 */
package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;

class ConsumerCallbackAdapter implements FlushingConsumer {

    final ObjectConsumer callback;
    final FileChooser dialog;

    ConsumerCallbackAdapter(final FileChooser dialog, final ObjectConsumer callback) {
        this.dialog = dialog;
        this.callback = callback;
    }

    @Override
    public void flush() {
    }

    public void accept(@NotNull final File file) {
        if (file == null) {
            throw new IllegalArgumentException("Argument " + "0" + " for @NotNull parameter must not be null");
        }
        this.callback.consume(file);
    }

    @Override
    public void consume(@NotNull final Object arg0) {
        if (arg0 == null) {
            throw new IllegalArgumentException("Argument " + "0" + " for @NotNull parameter must not be null");
        }
        this.accept((File)arg0);
    }
}
