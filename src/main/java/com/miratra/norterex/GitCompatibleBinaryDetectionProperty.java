package com.miratra.norterex;

/**
 * GMDOC GitCompatibleBinaryDetectionProperty.
 */
public class GitCompatibleBinaryDetectionProperty {
}
