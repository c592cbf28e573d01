package com.miratra.norterex;

/**
 * Hooks the application into the macOS application menu.
 */
public class MacIntegration {
}
