package com.miratra.hgapp.file.state.transport;

import norterex.CredentialStore3;
import norterex.SshContextProvider;

/**
 * Combines credential storage and SSH context access so one object can serve both HTTP and SSH
 * transports.
 */
public interface HgTransportConfig extends CredentialStore3, SshContextProvider
{

}
