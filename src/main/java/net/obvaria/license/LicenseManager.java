package net.obvaria.license;

/**
 * A manager installs at most one key/code pair. licenseOnline contacts a license server to obtain
 * a code for the device.
 */
public interface LicenseManager {

    /**
     * 如果SPI实现可用（参见{@link GfLicenseProvider}）则自动进行授权,否则什么都不干
     * @return SPI授权成功返回<code>true</code>
     */
    boolean installLicenseIfSPIAvailable();
    /**
     * 根据给出的授权密钥,授权码安装授权码(如果尚未安装授权码),安装成功将返回<code>true</code>
     * <p>如果已经安全授权码并且是相同的<code>licenseKey</code>,<code>licenseCode</code>那么将不进行重复安装操作,但返回<code>true</code></p>
     * 如果已经安全授权码并且是不同的<code>licenseKey</code>,<code>licenseCode</code>安装的授权码不变，返回<code>false</code>
     * @param licenseKey 授权密钥
     * @param licenseCode 授权码
     * @return 安装成功返回<code>true</code>
     */
    boolean installLicense(String licenseKey, String licenseCode);
    /**
     * @return 返回当前安装的授权密钥
     */
    String getLicenseKey();
    /**
     * @return 返回当前安装的授权码
     */
    String getLicenseCode();
    /** 
     * 检查当前安装的授权码是否有效
     * @return 如果授权码有效返回<code>true</code>,否则返回<code>false</code>
     */
    boolean isValidLicense();
    
    /**
     * 根据给出的授权密钥，设备序列号,联网注册获取授权码,成功将返回授权码
     * 注：此方法将连接到内嵌的默认授权服务器
     * @param licenseKey
     * @return 授权码
     * @throws RegisterException
     */
    String licenseOnline(String licenseKey) throws RegisterException;
    /**
     * 本实现是否支持联网注册获取授权
     * @return 如果支持返回<code>true</code>否则返回<code>false</code>
     */
    boolean licenseOnlineSupported();

}
