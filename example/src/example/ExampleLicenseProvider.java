/*
 * Keeps the product's licence pair in license.properties, resolved against the working directory.
 * Every getter rereads the whole file, so changes made while running are seen. saveLicenseCode
 * rewrites the file and carries over licenseKey and any other entries, but it never writes the key
 * itself: that entry must already be in the file.
 */
package example;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import net.obvaria.license.GfLicenseProvider;

/**
 * 产品的授权信息存储: 工作目录下的 license.properties (licenseKey, licenseCode).
 */
public class ExampleLicenseProvider implements GfLicenseProvider {
    static final Path FILE = Path.of("license.properties");

    private static Properties load() {
        Properties properties = new Properties();
        // A missing file yields empty properties, so both getters return null, as the interface
        // requires.
        if (Files.exists(FILE)) {
            try (InputStream in = Files.newInputStream(FILE)) {
                properties.load(in);
            } catch (IOException e) {
                // The interface methods declare no checked exceptions, so read and write failures
                // surface unchecked.
                throw new UncheckedIOException(e);
            }
        }
        return properties;
    }

    @Override
    public String getLicenseKey() {
        return load().getProperty("licenseKey");
    }

    @Override
    public String getLicenseCode() {
        return load().getProperty("licenseCode");
    }

    @Override
    public void saveLicenseCode(String licenseCode) {
        Properties properties = load();
        properties.setProperty("licenseCode", licenseCode);
        // newOutputStream creates or truncates the file.
        try (OutputStream out = Files.newOutputStream(FILE)) {
            properties.store(out, null);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
