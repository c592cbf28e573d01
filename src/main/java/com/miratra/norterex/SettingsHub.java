package com.miratra.norterex;

/**
 * Settings hub.
 */
public interface SettingsHub {
}
