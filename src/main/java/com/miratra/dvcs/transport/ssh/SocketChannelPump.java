/*
 * Runs as a thread that reads framed data from a socket and splits it into the stdout and stderr
 * streams, then stores the exit code in the shared one-element holder. Each frame has a two-byte
 * mode char and a signed 16-bit length followed by that many payload bytes, while the exit-code
 * frame carries a four-byte int and ends the loop. A read error or unknown mode ends the whole
 * process with status -1.
 */
package com.miratra.dvcs.transport.ssh;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import norterex.Logger2;

final class SocketChannelPump extends Thread {
	final Socket socket;
	final OutputStream stdout;
	final OutputStream stderr;
	final Logger2 log;
	final Integer[] exitCodeHolder;

	SocketChannelPump(String name, Socket socket, OutputStream stdout, OutputStream stderr, Logger2 log, Integer[] exitCodeHolder) {
		super(name);
		this.socket = socket;
		this.stdout = stdout;
		this.stderr = stderr;
		this.log = log;
		this.exitCodeHolder = exitCodeHolder;
	}

	@Override
	public void run() {
		try {
			// Closing the socket's input stream here also closes the socket itself.
			try (InputStream in = this.socket.getInputStream()) {
				DataInputStream ds = new DataInputStream(in);
				byte[] buf = new byte[1024];

				// Each frame starts with a mode: 'o' for stdout, 'e' for stderr, '=' for the exit code.
				while(true) {
					char mode = ds.readChar();
					OutputStream os;
					if(mode == 111) {
						os = this.stdout;
					} else if(mode == 101) {
						os = this.stderr;
					} else if(mode == 61) {
						this.log.debug("reading return code");
						this.exitCodeHolder[0] = Integer.valueOf(ds.readInt());
						break;
					} else {
						throw new IOException("unexpected mode " + (int)mode);
					}

					// readShort is signed, so a length above 32767 arrives negative and the copy
					// loop is skipped; 0 gives an empty frame.
					int count = ds.readShort();
					this.log.debug(count + " bytes waiting for " + mode);

					while(count > 0) {
						int wanted = Math.min(buf.length, count);
						int len = ds.read(buf, 0, wanted);
						this.log.debug("got " + len + " bytes (from " + wanted + ")");
						if(len < 0) {
							throw new EOFException();
						}
						if(len > 0) {
							os.write(buf, 0, len);
							os.flush();
							this.log.debug("sent to git");
							count -= len;
						}
					}

					this.log.debug("looping again");
				}
			} finally {
				this.log.debug("closing input stream from NorteRex");
			}
			return;
		} catch (EOFException e) {
			this.log.error("eof while reading from NorteRex", e);
		} catch (IOException e) {
			this.log.error("error reading input stream from NorteRex", e);
		}
		// Reached only through the catch blocks, because the exit-code frame leads to the return
		// above.
		System.exit(-1);
	}
}
