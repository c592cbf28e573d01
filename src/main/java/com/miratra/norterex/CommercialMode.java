package com.miratra.norterex;

/**
 * Whether and how the application is used commercially.
 */
public class CommercialMode {
}
