/*
 * Settable in-memory provider: tests assign key and code directly. saveLicenseCode only records
 * its argument in saved, so getLicenseCode still returns code afterwards.
 */
package net.obvaria.license;

/**
 * Test-only provider: the pair the test sets, and the last code saved.
 */
public class TestLicenseProvider implements GfLicenseProvider {
    String key;
    String code;
    String saved;

    @Override
    public String getLicenseKey() {
        return key;
    }

    @Override
    public String getLicenseCode() {
        return code;
    }

    @Override
    public void saveLicenseCode(String licenseCode) {
        saved = licenseCode;
    }
}
