/*
 * Exercises BaseLicenseManager through TestLicenseManager and TestLicenseProvider, which the test
 * classpath lists as services. It covers lookup through the context class loader, one-time
 * installation of a key and code, installation from the provider, and online registration against
 * the stubs/LicenseServer process. The provider is the single static instance the base class
 * loaded, so values one test sets on it remain for later tests.
 */
package net.obvaria.license;

import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import net.obvaria.license.LicenseUtils.NotfoundLicenseManagerException;

class LicenseManagerTest {
    /**
     * The cast fails unless TestLicenseProvider is the provider the base class picked up.
     */
    private final TestLicenseProvider provider = (TestLicenseProvider) BaseLicenseManager.licenseProvider;

    @Test
    void findsTheListedManagerAndThrowsWhenNoneIsListed() {
        LicenseManager manager = LicenseUtils.getLicenseManager();
        assertInstanceOf(TestLicenseManager.class, manager);
        // Each lookup builds a new manager, which is how later tests start with nothing installed.
        assertNotSame(manager, LicenseUtils.getLicenseManager());
        Thread thread = Thread.currentThread();
        ClassLoader loader = thread.getContextClassLoader();
        // A loader with no URLs and a null parent sees no service listings.
        thread.setContextClassLoader(new URLClassLoader(new URL[0], null));
        try {
            assertThrows(NotfoundLicenseManagerException.class, LicenseUtils::getLicenseManager);
        } finally {
            // Restored so later tests still find the manager.
            thread.setContextClassLoader(loader);
        }
    }

    @Test
    void installsOnePairOnlyAndSavesItsCode() {
        TestLicenseManager manager = (TestLicenseManager) LicenseUtils.getLicenseManager();
        assertFalse(manager.installLicense(null, "code-of-k"));
        assertFalse(manager.installLicense("k", null));
        assertFalse(manager.installLicense("k", "wrong"));
        assertFalse(manager.isValidLicense());

        assertTrue(manager.installLicense("k", "code-of-k"));
        // Stored values come back with a trailing \0 added.
        assertEquals("k\0", manager.getLicenseKey());
        assertEquals("code-of-k\0", manager.getLicenseCode());
        assertTrue(manager.isValidLicense());
        assertEquals("code-of-k\0", provider.saved);

        // An installed manager keeps its first pair. The same pair returns true without calling
        // validateLicense, and "j" is refused although "code-of-j" would validate.
        int validations = manager.validations;
        assertTrue(manager.installLicense("k", "code-of-k"));
        assertFalse(manager.installLicense("j", "code-of-j"));
        assertEquals(validations, manager.validations);
        assertEquals("code-of-k\0", manager.getLicenseCode());
    }

    @Test
    void installsFromTheProviderOnceAndKeepsTheAnswer() {
        provider.key = "p";
        provider.code = "wrong";
        LicenseManager first = LicenseUtils.getLicenseManager();
        assertFalse(first.installLicenseIfSPIAvailable());
        provider.code = "code-of-p";
        // Still false after the code is fixed: this manager keeps its first answer.
        assertFalse(first.installLicenseIfSPIAvailable());

        LicenseManager second = LicenseUtils.getLicenseManager();
        assertTrue(second.installLicenseIfSPIAvailable());
        assertEquals("code-of-p\0", second.getLicenseCode());
    }

    @Test
    void registersOnlineWithTheDefaultServerStandIn() throws Exception {
        // Runs the stub as a single source file with the current JDK, so the working directory
        // must hold stubs/.
        Process server = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "stubs/LicenseServer.java").redirectError(ProcessBuilder.Redirect.INHERIT).start();
        try (BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()))) {
            // Waiting for the listening line ensures the port is bound before connecting.
            assertTrue(out.readLine().contains("listening"));
            LicenseManager manager = LicenseUtils.getLicenseManager();
            // No port is passed, so the stub listens on 18080, where the manager's default server
            // must reach it. The stub refuses every serial with status 1.
            RegisterException e = assertThrows(RegisterException.class, () -> manager.licenseOnline("k"));
            assertEquals(RegStatus.REG_INVALID_SERIAL, e.getStatus());
            // The stub prints the serial it received, which is getDevicesSerial("k").
            assertEquals("Serial: serial-of-k", out.readLine());
        } finally {
            // The stub loops forever, so it must be killed.
            server.destroy();
        }
    }
}
