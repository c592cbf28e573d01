/*
 * Warning that MemoryMonitor.checkMemoryUsage raises when memory use stays high. render writes the
 * limit message and a hint about the memory setting. It adds a support paragraph and a "Report to
 * Support" option only when a ContactSupportFeedback can be created from the monitor's
 * memoryConfig. handleResponse acts on that option through the feedback object stored by the
 * latest render.
 */
package com.miratra.norterex;

import org.jetbrains.annotations.NotNull;

import norterex.ApplicationTexts;
import norterex.AppLocations;
import norterex.ContactSupportFeedback;
import norterex.ItemObserver;
import norterex.Notification;
import norterex.NotificationGroup;
import norterex.Severity2;
import norterex.TextAttributes;
import norterex.UiThread;

class HighMemoryNotification extends Notification {
    private final String contactUsAction = "contact-us";
    /**
     * Set on each render; it is null when support reporting is not enabled, and in that case the
     * contact option is not offered.
     */
    private ContactSupportFeedback supportDialog;
    final MemoryMonitor monitor;

    HighMemoryNotification(MemoryMonitor monitor, String category, String group, String text, Severity2 severity, NotificationGroup notificationGroup, boolean dismissable, ItemObserver observer) {
        super(category, group, text, severity, notificationGroup, dismissable, observer);
        this.monitor = monitor;
    }

    @Override
    public void render(@NotNull TextAttributes textAttributes) {

        StringBuilder text = new StringBuilder();
        text.append(AppLocations.getSecondaryPath() + " is close to the configured memory limit.");
        textAttributes.setLinkData(text.toString());
        textAttributes.ensureTrailingNewlines(2);

        text = new StringBuilder();
        text.append("If you are working with huge repositories, this may be OK. In this case, ");
        ApplicationTexts.appendMemoryHint(false, text);
        text.append(" for better performance.");

        textAttributes.setLinkData(text.toString());

        this.supportDialog = ContactSupportFeedback.createIfEnabled(this.monitor.memoryConfig, UiThread.getDisplay().getRootParent());
        if (this.supportDialog != null) {
            textAttributes.ensureTrailingNewlines(2);
            textAttributes.setLinkData("If you think that the configured memory limit is already quite high or you are not working with huge repositories, this may indicate a problem. Please let us know about it.");

            textAttributes.ensureTrailingNewlines(2);
            renderOption("Report to Support", this.contactUsAction, textAttributes);
        }
    }

    @Override
    public void handleResponse(@NotNull String option) {
        if (option == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        // The contact-us option is only rendered when supportDialog was non-null, so a response
        // naming it follows a render that set the field.
        if (this.contactUsAction.equals(option)) {
            this.supportDialog.performWithoutWidget();
        }
    }
}
