package com.miratra.dvcs.transport.ssh;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import norterex.Logger2;
import norterex.SocketProtocol;

final class GitOutputCopier extends Thread
{
	final InputStream input;
	final OutputStream output;
	final Logger2 log;
	final Socket socket;

	GitOutputCopier(String name, InputStream input, OutputStream output, Logger2 log, Socket socket)
	{
		super(name);
		this.input = input;
		this.output = output;
		this.log = log;
		this.socket = socket;
	}

	@Override
	public void run()
	{
		try
		{
			// Copies everything git writes to NorteRex; returns only once git's output reaches end
			// of stream.
			SocketProtocol.copy(input, output);
			log.warn("git shutdown output stream, going to shutdown stream to NorteRex");
			// Half-closing lets NorteRex see end of input while its replies to git can still
			// arrive on the same socket.
			socket.shutdownOutput();
		}
		catch (IOException e)
		{
			log.error("error copying from git to NorteRex", e);
		}
	}

}
