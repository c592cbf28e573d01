package com.miratra.norterex;

/**
 * Section of the about box.
 */
public class AboutSection {
}
