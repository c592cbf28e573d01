package com.miratra.norterex;

/**
 * Handles trigger files that external scripts write.
 */
public class TriggerFileHandler {
}
