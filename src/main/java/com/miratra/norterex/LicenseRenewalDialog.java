package com.miratra.norterex;

/**
 * Dialog to renew the license.
 */
public class LicenseRenewalDialog {
}
