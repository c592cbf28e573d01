package com.miratra.dvcs.transport.ssh;

/**
 * A credential prompt task.
 */
public class CredentialPromptTask {
}
