/*
 * Declares one contract that joins the JDBC DataSource and ConnectionPoolDataSource interfaces and
 * adds accessors for the log directory, log level, language, password, user ID and connection URL,
 * plus string-keyed custom properties that can be set, read and removed.
 */
package com.amazon.redshift.common;

import javax.sql.ConnectionPoolDataSource;
import javax.sql.DataSource;

public interface PGCommonDataSource extends DataSource, ConnectionPoolDataSource {
	public String getLogDirectory();
	
	public void setLogDirectory(String logDirectory);
	
	public String getLogLevelString();
	
	public void setLogLevel(String logLevel);
	
	public String getLanguage();
	
	public void setLanguage(String locale);
	
	public void setCustomProperty(String key, String value);
	
	public String getCustomProperty(String key);
	
	public void removeCustomProperty(String key);
	
	public String getPassword();
	public void setPassword(String password);
	public String getUserID();
	public void setUserID(String user);

	public void setURL(String url);
}
