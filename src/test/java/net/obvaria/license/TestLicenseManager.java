/*
 * Deterministic manager for the tests. validations lets them detect when the base class skipped
 * validateLicense.
 */
package net.obvaria.license;

/**
 * Test-only manager: accepts "code-of-" + key, and counts the validations.
 */
public class TestLicenseManager extends BaseLicenseManager {
    int validations;

    @Override
    protected boolean validateLicense(String licenseKey, String licenseCode) {
        validations++;
        // Key "k\0" expects "code-of-k\0", the form the tests read back.
        return licenseCode.equals(zeroEnd("code-of-" + removeZeroEnd(licenseKey)));
    }

    @Override
    protected String getDevicesSerial(String licenseKey) {
        return "serial-of-" + removeZeroEnd(licenseKey);
    }
}
