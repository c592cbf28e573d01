/*
 * Wraps every stream from the delegate in a DataStreamWrapper before anyone reads it. The size is
 * found by reading the whole wrapped stream and counting bytes, so each getSize call costs a full
 * read.
 */
package norterex;

import java.io.IOException;

class DelegatingSource implements SizedContentSource {

	private final SizedContentSource delegate;

	public DelegatingSource(SizedContentSource delegate) {
		this.delegate = delegate;
	}

	@Override
	public long getSize() throws IOException {
		return delegate.read(source -> FileUtils2.countBytes(new DataStreamWrapper(source)));
	}

	@Override
	public <T> T read(StreamConsumer3<T> consumer) throws IOException {
		return delegate.read(source -> consumer.consume(new DataStreamWrapper(source)));
	}
}
