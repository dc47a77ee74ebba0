/*
 * Holds fixed default values as public constants: the driver version parts as strings, the driver,
 * vendor and product names, a licence file name, and defaults for blocking rows mode, the SSL
 * option as an AuthMech value, and savepoints.
 */
package com.amazon.redshift.core;

import com.amazon.redshift.AuthMech;

public final class BrandingPreferences
{
	public static final String defaultDriverMajorVersion = "1";
	public static final String defaultDriverMinorVersion = "2";
	public static final String defaultDriverHotFixVersion = "50";
	public static final String defaultDriverBuildNumber = "1077";
	public static final int defaultBlockingRowsMode = 0;
	public static final String defaultDriverName = "RedshiftJDBC";
	public static final AuthMech  defaultSslOption = AuthMech.DISABLE;
	public static final boolean defaultEnableSavepoints = true;
	public static final String defaultVendorName = "Amazon";
	public static final String defaultDriverLicenseFileName = "SimbaAmazonRedshiftJDBCDriver.lic";
	public static final String defaultDriverProductName = "Amazon Redshift JDBC Driver";
}
