package com.miratra.norterex;

/**
 * Migrates settings of earlier versions.
 */
public class MigrationTask {
}
