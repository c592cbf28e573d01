/*
 * Joins host credential lookup and SSH context access in one type.
 */
package com.miratra.hgapp.file.state.transport;

import norterex.HostCredentialStore;
import norterex.SshContextProvider;

public interface HgTransportConfig extends HostCredentialStore, SshContextProvider
{

}
