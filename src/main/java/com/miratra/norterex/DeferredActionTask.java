/*
 * Shutdown hook registered under a key that, when it runs, asks the UpdateManager to dispose its
 * resources.
 */
package com.miratra.norterex;

import norterex.ShutdownHook;

class DeferredActionTask extends ShutdownHook {

	final UpdateManager context;
	final NorteRexMain main;

	DeferredActionTask(final NorteRexMain main, final String key, final UpdateManager context) {
		super(key);
		this.main = main;
		this.context = context;
	}

	@Override
	protected void execute() {
		context.disposeResources();
	}
}
