package com.miratra.norterex;

/**
 * Dialog telling that this version expired.
 */
public class ExpiryDialog {
}
