/*
 * Writes a labelled, timestamped trace of the bytes passing through transport streams to one
 * optional output held by a replaceable static instance. openStream returns TraceOutputStream
 * wrappers, which call writeBytes and writeLine, when output exists and a null stream otherwise.
 * Label changes and line starts trigger a new prefix, tracked through lastLabel and atLineStart.
 */
package com.miratra.dvcs.transport.ssh;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Objects;

import org.jetbrains.annotations.Nullable;

import norterex.NullOutputStream;
import norterex.TextUtils;

public class TransportLog {
	private static final DateFormat timestampFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss.sss");
	private static TransportLog instance = new TransportLog(null);

	public static void setOutput(@Nullable OutputStream out) {
		// Streams already opened keep a reference to the old instance and go on writing to its
		// output.
		instance = new TransportLog(out);
	}

	public static TransportLog getInstance() {
		return instance;
	}

	final OutputStream output;
	private String lastLabel;
	private boolean atLineStart;

	private TransportLog(@Nullable OutputStream out) {
		this.atLineStart = true;
		this.output = out != null ? new BufferedOutputStream(out) : null;
	}

	public OutputStream openStream(String label) {
		return this.output == null ? NullOutputStream.INSTANCE : new TraceOutputStream(this, label);
	}

	public void flush() throws IOException {
		if(this.output != null) {
			this.output.flush();
		}

	}

	// Control characters are written as hex escapes; each line gets a prefix.
	synchronized final void writeBytes(byte[] buf, int offset, int len, String label) throws IOException {
		// A label change starts a new prefix even in mid-line; writePrefix first emits a carriage
		// return when the previous line is unfinished.
		if(!Objects.equals(this.lastLabel, label)) {
			this.writePrefix(label);
			this.atLineStart = false;
		}

		this.lastLabel = label;

		for(int i = offset; i < offset + len; ++i) {
			if(this.atLineStart) {
				this.writePrefix(label);
				this.atLineStart = false;
			}

			byte b = buf[i];
			// Bytes 128 to 255 are negative as Java bytes and also take this escape path; a
			// newline byte (10) is written escaped and then as a real newline, so the next byte
			// gets a prefix.
			if(b < 32) {
				String hex = TextUtils.padAt(Integer.toHexString(b), 2, 0, '0');
				this.output.write(("<" + hex + ">").getBytes());
				if(b == 10) {
					this.output.write(10);
					this.atLineStart = true;
				}
			} else {
				this.output.write(b);
			}
		}

		this.output.flush();
	}

	synchronized final void writeLine(String line, String label) throws IOException {
		if(!Objects.equals(this.lastLabel, label)) {
			this.writePrefix(label);
		}

		this.lastLabel = label;
		// atLineStart is left unchanged here, so a following writeBytes under the same label
		// continues without a new prefix.
		this.output.write(line.getBytes());
		this.output.write(10);
		this.output.flush();
	}

	private void writePrefix(String label) throws IOException {
		if(!this.atLineStart) {
			this.output.write(13);
			this.output.flush();
		}

		String threadName = TextUtils.padEnd(Thread.currentThread().getName(), 30, ' ');
		this.output.write((timestampFormat.format(System.currentTimeMillis()) + " " + threadName + " " + label + ": ").getBytes());
	}
}
