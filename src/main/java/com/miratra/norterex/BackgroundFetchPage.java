package com.miratra.norterex;

/**
 * Notification about background fetching.
 */
public class BackgroundFetchPage {
}
