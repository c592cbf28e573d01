/*
 * Adapts TransportLog to an OutputStream: each write is recorded under this stream's label, flush
 * flushes the log's shared buffered output, and close logs a 'closed' line.
 */
package com.miratra.dvcs.transport.ssh;

import java.io.IOException;
import java.io.OutputStream;

class TraceOutputStream extends OutputStream {
	final String label;
	final TransportLog log;

	TraceOutputStream(TransportLog log, String label) {
		this.log = log;
		this.label = label;
	}

	@Override
	public void write(int b) throws IOException {
		this.write(new byte[]{(byte)b});
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		this.log.writeBytes(b, off, len, this.label);
	}

	@Override
	public void flush() throws IOException {
		this.log.output.flush();
	}

	@Override
	public void close() throws IOException {
		this.log.writeLine("closed", this.label);
		super.close();
	}
}
