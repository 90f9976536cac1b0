/*
 * Keeps one installed license key and code pair per manager, with subclasses supplying validation
 * and the device serial. installLicense appends a trailing NUL to both strings and accepts a
 * repeat of the installed pair. Once a pair is installed it refuses any other pair; before that it
 * installs only if validateLicense passes, then passes the code to the provider found through
 * ServiceLoader. installLicenseIfSPIAvailable runs that install once with the provider's pair and
 * caches the outcome, and licenseOnline sends the subclass's device serial to FSRegister.
 */
package net.obvaria.license;

import java.util.Iterator;
import java.util.ServiceLoader;

abstract public class BaseLicenseManager implements LicenseManager{
    /**
     * Looked up once when the class initializes; null when no GfLicenseProvider is registered, and
     * both uses check for that.
     */
    public static final GfLicenseProvider licenseProvider = getLicenseProvider();
    private String licenseKey;
    private String licenseCode;
    /**
     * Null means the provider install has not been tried yet; otherwise it holds the result of the
     * single attempt.
     */
    private volatile Boolean spiInitlized = null;
    protected BaseLicenseManager() {
        super();
    }
    /**
     * Called only from installLicense, with both strings already ending in a NUL.
     */
    protected abstract boolean validateLicense(String licenseKey,String licenseCode);
    protected abstract String getDevicesSerial(String licenseKey) throws RegisterException;
    /* (non-Javadoc)
     * @see net.obvaria.license.LicenseManager#installLicenseIfSPIAvailable()
     */
    @Override
    public synchronized boolean installLicenseIfSPIAvailable(){
        // Only the first call attempts an install; the field is set to false first, so a missing
        // provider or a failed install is cached and later calls return false without retrying.
        if(spiInitlized == null){
            spiInitlized = false;
            if(licenseProvider != null){
                spiInitlized =  installLicense(licenseProvider.getLicenseKey(), licenseProvider.getLicenseCode());
            }
        }
        return spiInitlized;
    }
    /**
     * Returns the first provider the iterator yields; any further registered providers are
     * ignored.
     */
    private static GfLicenseProvider getLicenseProvider(){
        ServiceLoader<GfLicenseProvider> providers=ServiceLoader.load(GfLicenseProvider.class);
        Iterator<GfLicenseProvider>  itor = providers.iterator();
        if(!itor.hasNext()){
            return null;
        }
        return itor.next();
    }
   /**
    * Appends one NUL unless one is already there, e.g. "ABC" becomes "ABC\0" and "ABC\0" stays as
    * is, so a caller may pass either form.
    */
   protected static String zeroEnd(String input){
       if(input == null){
           return null;
       }
       if(input.endsWith("\0")){
           return input;
       }
       return input + "\0";
   }
   protected static String removeZeroEnd(String input){
       if(input != null){
           // Strips every trailing NUL, e.g. "ABC\0\0" becomes "ABC"; NULs inside the string are
           // kept.
           return input.replaceAll("\\x00+$", "");
       }
       return null;
   }
   protected static String removeZeroEnd(byte[] input){
       if(input == null){
           return null;
       }
       // Bytes are decoded with the platform default charset before the NULs are stripped.
       return removeZeroEnd(new String(input));
   }
   /**
    * 根据给出的授权密钥,授权码安装授权码(如果尚未安装授权码),安装成功将返回<code>true</code>
    * <p>如果已经安全授权码并且是相同的<code>licenseKey</code>,<code>licenseCode</code>那么将不进行重复安装操作,但返回<code>true</code></p>
    * 如果已经安全授权码并且是不同的<code>licenseKey</code>,<code>licenseCode</code>安装的授权码不变，返回<code>false</code>
    * @param licenseKey
    * @param licenseCode
    * @return 安装成功返回<code>true</code>
    * @see net.obvaria.license.LicenseManager#installLicense(java.lang.String, java.lang.String)
    */
   @Override
   public synchronized boolean installLicense(String licenseKey,String licenseCode){
       // A null key or code fails without touching the installed state.
       if(licenseCode == null || licenseKey == null){
           return false;
       }
       licenseKey = zeroEnd(licenseKey);
       licenseCode = zeroEnd(licenseCode);
       // The comparison runs after normalizing, so "K" and "K\0" count as the same installed key.
       if(licenseKey.equals(this.licenseKey)&&licenseCode.equals(this.licenseCode)){
           return true;
       }
       // Once any code is installed, a different pair is rejected before validateLicense runs, so
       // validation only happens on the first install.
       if(this.licenseCode != null || !validateLicense(licenseKey, licenseCode)){
           return false;
       }
       this.licenseKey = licenseKey;
       this.licenseCode = licenseCode;
       // The provider is told only on a new install, not when the same pair is installed again.
       if(licenseProvider != null){
           licenseProvider.saveLicenseCode(licenseCode);
       }
       return true;
   }
   /**
    * @return 返回当前安装的授权密钥
    * @see net.obvaria.license.LicenseManager#getLicenseKey()
    */
   @Override
   public String getLicenseKey() {
       return licenseKey;
   }
   /**
    * @return 返回当前安装的授权码
    * @see net.obvaria.license.LicenseManager#getLicenseCode()
    */
   @Override
   public String getLicenseCode(){
       return licenseCode;
   }
   /** 
    * 检查当前安装的授权码是否有效
    * @return 如果授权码有效返回<code>true</code>,否则返回<code>false</code>
    * @see net.obvaria.license.LicenseManager#isValidLicense()
    */
   @Override
   public boolean isValidLicense() {
       // Valid only means an install succeeded earlier; the code is not checked again here.
       return getLicenseCode() != null;
   }
   @Override
   public String licenseOnline(String licenseKey) throws RegisterException {
       licenseKey = zeroEnd(licenseKey);
       // A RegisterException from the subclass passes straight to the caller.
       String encryptionSerial = getDevicesSerial(licenseKey);
       return FSRegister.onlineAuthorization(encryptionSerial);
   }
   @Override
   public boolean licenseOnlineSupported() {
       // The base reports no online support; subclasses that offer it override this.
       return false;
   }
}
