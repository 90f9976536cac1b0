/*
 * Licence manager for the example product that accepts a code only if the licence server issues
 * that same code for this machine. validateLicense goes online on every check through
 * licenseOnline, which sends the serial built by getDevicesSerial, as the online test with the
 * stub server shows. The serial is derived from the machine's hardware addresses and the key.
 */
package example;

import java.math.BigInteger;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;

import net.obvaria.license.BaseLicenseManager;
import net.obvaria.license.RegStatus;
import net.obvaria.license.RegisterException;

/**
 * 产品的授权管理器: 只接受授权服务器为本机签发的授权码. Holds no licence scheme and no key.
 */
public class ExampleLicenseManager extends BaseLicenseManager {

    @Override
    protected boolean validateLicense(String licenseKey, String licenseCode) {
        try {
            // Any RegisterException makes the licence invalid, with no offline fallback: a
            // refusal, no network, or no readable hardware address. The fetched code is
            // zero-terminated to match the stored form.
            return licenseCode.equals(zeroEnd(licenseOnline(licenseKey)));
        } catch (RegisterException e) {
            return false;
        }
    }

    /**
     * 本机序列号: MD5 hex of the hardware addresses of the machine's network interfaces and the key.
     */
    @Override
    protected String getDevicesSerial(String licenseKey) throws RegisterException {
        try {
            StringBuilder machine = new StringBuilder();
            for (NetworkInterface nic : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                // Loopback interfaces and those without a hardware address (null) are skipped.
                byte[] address = nic.isLoopback() ? null : nic.getHardwareAddress();
                if (address != null) {
                    // Each address is appended as unsigned hex without leading zeros, so bytes 00
                    // 1A 2B give "1a2b". The serial depends on which adapters exist and on their
                    // enumeration order.
                    machine.append(new BigInteger(1, address).toString(16));
                }
            }
            if (machine.length() > 0) {
                byte[] md5 = MessageDigest.getInstance("MD5").digest((machine + licenseKey).getBytes());
                // %032x pads the 128-bit digest to 32 hex digits, keeping leading zeros that
                // BigInteger would drop.
                return String.format("%032x", new BigInteger(1, md5));
            }
        } catch (SocketException | NoSuchAlgorithmException e) {
            // Reported below as a failure to read the machine.
        }
        // Reached both when no usable address was found and when reading interfaces or getting MD5
        // failed.
        throw new RegisterException(RegStatus.REG_FAIL_TO_GET_DEVICE_SERIAL);
    }

    @Override
    public boolean licenseOnlineSupported() {
        return true;
    }
}
