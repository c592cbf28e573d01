package com.miratra.norterex;

/**
 * Upgrade failed task.
 */
public class UpgradeFailedTask {
}
