package com.miratra.norterex;

/**
 * Notified of change changes.
 */
public class ChangeListener {
}
