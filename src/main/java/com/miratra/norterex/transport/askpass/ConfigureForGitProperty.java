/*
 * Declares the boolean setting proxy.configureForGit, true by default and applied without restart,
 * which AskPassTransportFactory reads before exporting proxy variables to Git.
 */
package com.miratra.norterex.transport.askpass;

import com.miratra.q.core.prop.QPropDescB;

final class ConfigureForGitProperty
	extends com.miratra.q.core.prop.@QPropDescB(desc =
		"If `true` and no proxy is configured in `.git\\/config` or `~\\/.gitconfig`, " +
			"then environment variables are set according to the configured NorteRex proxy for the Git invocation.",
		key = "proxy.configureForGit",
		def = true,
		needsRestart = false)
		BooleanProperty
{
}
