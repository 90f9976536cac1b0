/*
 * Command-line check of the licence flow from the product side. It gets the manager that
 * LicenseUtils finds, tries the pair held by the provider, and installs the key and code from the
 * arguments when a code is given. It then prints the resulting state and finally asks the server
 * online for the key's code.
 */
package example;

import net.obvaria.license.LicenseManager;
import net.obvaria.license.LicenseUtils;
import net.obvaria.license.RegisterException;

/**
 * 产品一侧的示例: java example.Example key [code]
 */
public class Example {
    public static void main(String[] args) {
        // The key argument is required: with no arguments this throws
        // ArrayIndexOutOfBoundsException.
        String key = args[0];
        LicenseManager manager = LicenseUtils.getLicenseManager();
        System.out.println("manager: " + manager.getClass().getName());
        System.out.println("installLicenseIfSPIAvailable: " + manager.installLicenseIfSPIAvailable());
        if (args.length > 1) {
            System.out.println("installLicense: " + manager.installLicense(key, args[1]));
        }
        System.out.println("isValidLicense: " + manager.isValidLicense());
        System.out.println("licenseKey: " + manager.getLicenseKey());
        System.out.println("licenseCode: " + manager.getLicenseCode());
        System.out.println("licenseOnlineSupported: " + manager.licenseOnlineSupported());
        try {
            // This runs whether or not an install succeeded; a refusal prints its RegStatus in
            // place of a code.
            System.out.println("licenseOnline: " + manager.licenseOnline(key));
        } catch (RegisterException e) {
            System.out.println("licenseOnline: " + e.getStatus() + " " + e.getMessage());
        }
    }
}
