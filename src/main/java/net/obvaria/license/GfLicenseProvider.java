package net.obvaria.license;

/**
 * 授权信息提供者SPI,由产品实现并在<code>META-INF/services/net.obvaria.license.GfLicenseProvider</code>中声明.
 * The product's store of its key and code; {@link BaseLicenseManager} uses the first one listed.
 */
public interface GfLicenseProvider {
    /**
     * @return 授权密钥,没有时返回<code>null</code>
     */
    String getLicenseKey();
    /**
     * @return 已保存的授权码,没有时返回<code>null</code>
     */
    String getLicenseCode();
    /**
     * 保存安装成功的授权码
     * @param licenseCode 授权码
     */
    void saveLicenseCode(String licenseCode);
}
