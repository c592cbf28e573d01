/*
 * A closable error notification for a known-hosts file that cannot be read, used instead of a
 * dialog when the manager has no owner window. The standard notification fields go to the
 * superclass, and the detail text is kept separately. render then hands that text to the text
 * attributes as link data.
 */
package com.miratra.dvcs.transport.ssh;

import org.jetbrains.annotations.NotNull;

import norterex.Notification;
import norterex.NotificationGroup;
import norterex.ItemObserver;
import norterex.Severity2;
import norterex.TextAttributes;

class KnownHostsReadFailedNotice extends Notification {
    final SshConnectionManager owner;
    final String message;

    KnownHostsReadFailedNotice(
        SshConnectionManager sshConnectionManager,
        String id,
        String description,
        String title,
        Severity2 severity,
        NotificationGroup notificationGroup,
        boolean closable,
        ItemObserver itemObserver,
        String details
    ) {
        super(id, description, title, severity, notificationGroup, closable, itemObserver);
        this.owner = sshConnectionManager;
        this.message = details;
    }

    @Override
    public void render(@NotNull TextAttributes textAttributes) {
        textAttributes.setLinkData(this.message);
    }
}
