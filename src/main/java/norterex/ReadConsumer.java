package norterex;

import java.io.IOException;
import java.io.InputStream;

class ReadConsumer implements CancellableStreamConsumer {

    final Object[] result;
    final StreamConsumer3 consumer;
    final FilteredContentReader owner;

    ReadConsumer(FilteredContentReader owner, Object[] result, StreamConsumer3 consumer) {
        this.owner = owner;
        this.result = result;
        this.consumer = consumer;
    }

    @Override
    public void cancel() {
    }

    @Override
    public void consume(final InputStream stream) throws IOException {
        // A cancellation is swallowed here and turned into OperationCancelledException by the reader.
        try {
            // consume() throws NorteRexException without declaring it; this lets the catches below compile
            if (false) {
                throw (NorteRexException) null;
            }
            result[0] = consumer.consume(stream);
        } catch (OperationCancelledException t) {
            // result stays null, the reader reports the cancellation
        } catch (NorteRexException err) {
            // Wrapped so that it fits the consumer's IOException signature.
            throw new IOException(err);
        }
    }
}
