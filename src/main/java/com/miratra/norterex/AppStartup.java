package com.miratra.norterex;

/**
 * An app startup, as used by OpenRepositoryPage.
 */
public class AppStartup {
}
