/*
 * Looks up a LicenseManager through Java's ServiceLoader and throws an unchecked exception when
 * none is registered.
 */
package net.obvaria.license;

import java.util.Iterator;
import java.util.ServiceLoader;

public class LicenseUtils {
	/**
	 * 获得{@link LicenseManager} SPI实现类的一个实例(如果有多个实例则返回其中某一个实例)
	 * @return {@link LicenseManager} 的一个实例
	 * @throws NotfoundLicenseManagerException SPI实现类的实例缺失时
	 */
	public static final LicenseManager getLicenseManager() throws NotfoundLicenseManagerException{
		// A new loader on each call creates a new manager instance, so a license installed through
		// one returned manager is not seen by another.
		ServiceLoader<LicenseManager> providers=ServiceLoader.load(LicenseManager.class);
		Iterator<LicenseManager>  itor = providers.iterator();
		if(itor.hasNext()){
			return itor.next();
		}else{
			throw new NotfoundLicenseManagerException("Not found 'LicenseManager' instance");
		}
	}

	/**
	 * Unchecked, so callers need not declare it.
	 */
	public static class NotfoundLicenseManagerException extends RuntimeException {
		private static final long serialVersionUID = 1L;

		public NotfoundLicenseManagerException() {
			super();
		}

		public NotfoundLicenseManagerException(String message, Throwable cause) {
			super(message, cause);
		}

		public NotfoundLicenseManagerException(String message) {
			super(message);
		}

		public NotfoundLicenseManagerException(Throwable cause) {
			super(cause);
		}
	}
}
