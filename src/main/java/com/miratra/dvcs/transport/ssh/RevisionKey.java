package com.miratra.dvcs.transport.ssh;

import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicInteger;

import org.jetbrains.annotations.NotNull;

/**
 * Marks one remote command in the transport log: each of its streams is traced under a label
 * that carries the number of the command, so interleaved commands can be told apart.
 */
public final class RevisionKey {
	private static final AtomicInteger lastNumber = new AtomicInteger();

	private final int number;
	private final TransportLog log;

	private RevisionKey(int number, @NotNull TransportLog log) {
		this.number = number;
		this.log = log;
	}

	/**
	 * A new key for the next command, writing to the log current at this time.
	 */
	@NotNull
	public static RevisionKey create() {
		return new RevisionKey(lastNumber.incrementAndGet(), TransportLog.getInstance());
	}

	/**
	 * A trace stream for one of the command's streams, such as "in", "out" or "err".
	 */
	@NotNull
	public OutputStream forStream(@NotNull String name) {
		return log.openStream(number + "-" + name);
	}

	/**
	 * The command is done: what its streams wrote is flushed to the log.
	 */
	public void release() {
		try {
			log.flush();
		} catch (IOException e) {
			// The trace is a diagnostic aid only; a failing log must not fail the command.
		}
	}
}
