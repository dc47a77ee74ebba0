package com.amazon.redshift.core;

import com.amazon.dsi.utilities.DSIPropertyKey;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * PGJDBCPropertyKey holds the connection property keys used by
 * the driver.
 */
public class PGJDBCPropertyKey extends DSIPropertyKey
{
	/**
	 * UID and PWD are the required names. USERNAME_ALT and PASSWORD_ALT appear in neither key
	 * list.
	 */
	public static final String USERNAME = "UID";
    public static final String USERNAME_ALT = "user";
	public static final String PASSWORD = "PWD";
    public static final String PASSWORD_ALT = "password";
	public static final String LANGUAGE = "Language";
	public static final String MODE = "Mode";
    
	/**
	 * The User's Host Name (or IP-Address)
	 */
	public static final String HOST_KEY = "Host";

	/**
	 * Port Number on which the server accepts connections.
	 */
	public static final String PORT_KEY = "Port";

	/**
	 * Database name/schema to be set.
	 */
	public static final String SCHEMA_KEY = "ConnSchema";

	/**
	 * The default string column length
	 */
	public static final String DEFAULT_STRING_LENGTH_KEY = "DefaultStringColumnLength";

	/**
	 * Returned by getOptionalKeys.
	 */
	public static final String AUTH_MECH_KEY = "AuthMech";

	/**
	 * The kerberos realm
	 */
	public static final String KRB_REALM_KEY = "KrbRealm";
	
	/**
	 * The kerberos host FQDN
	 */
	public static final String KRB_HOST_FQDN_KEY = "KrbHostFQDN";

	/**
	 * The kerberos service name
	 */
	public static final String KRB_SERVICE_NAME_KEY = "KrbServiceName";

	/**
	 * The location of the key store
	 */
	public static final String SSL_KEYSTORE_KEY = "SSLKeyStore";

	/**
	 * The key store password
	 */
	public static final String SSL_KEYSTORE_PWD_KEY = "SSLKeyStorePwd";

	/**
	 * The location of the trust store
	 */
	public static final String SSL_TRUSTSTORE_PATH_KEY = "SSLTrustStorePath";

	/**
	 * The trust store password
	 */
	public static final String SSL_TRUSTSTORE_PWD_KEY = "SSLTruststore "; // yes, with a trailing space...

	/**
	 * Delegation user ID key.
	 */
	public static final String DELEGATION_UID_KEY = "DelegationUID";

	/**
	 * LoginTimeout key.
	 */
	public static final String LOGIN_TIMEOUT_KEY = "loginTimeout";

	/**
	 * RowsFetchedPerBlock key.
	 */
	public static final String ROWS_FETCHED_PER_BLOCK_KEY = "RowsFetchedPerBlock";

	/**
	 * BlockingRowsMode key.
	 */
	public static final String BLOCKING_ROWS_MODE = "BlockingRowsMode";

	/**
	 * The number of minutes to pass without any activity for keep alive.
	 */
	public static final String TCP_KEEPALIVE_MINUTES = "TCPKeepAliveMinutes";

	/**
	 * Key used to configure the filter level.
	 */
	public static final String FILTER_LEVEL = "FilterLevel";

	/**
	 * TCP Keep-Alive key.
	 */
	public static final String TCP_KEEP_ALIVE = "tcpKeepAlive";

	/**
	 * The SSL socket factory class to use.
	 */
	public static final String SSL_FACTORY = "sslfactory";

	/**
	 * SSL mode key.
	 */
	public static final String SSL_MODE = "sslmode";
	
	/**
     * SSL mode value requiring verification of the server certificate and host name.
	 */
	public static final String SSL_MODE_VERIFY_FULL = "verify-full";
	
	/**
     * SSL mode value requiring verification of the server certificate authority.
	 */
	public static final String SSL_MODE_VERIFY_CA = "verify-ca";
	
	/**
	 * Standard JDBC option switching SSL on or off for the connection.
	 */
	public static final String SSL = "ssl";
    /**
     * Client private key file.
     */
    public static final String SSL_KEY = "sslkey";
    /**
     * Client certificate file.
     */
    public static final String SSL_CERT = "sslcert";
    /**
     * Server root certificate file.
     */
	public static final String SSL_ROOT_CERT = "sslrootcert";
	/**
	 * Password for the client key.
	 */
	public static final String SSL_PASSWORD = "sslpassword";

	/**
	 * Socket timeout key.
	 */
	public static final String SOCKET_TIMEOUT = "socketTimeout";

	/**
	 * The DSI log level key.
	 */
	public static final String DSI_LOG_LEVEL = "DSILogLevel";
	
	/**
	 * The driver log level key.
	 */
	public static final String DRIVER_LOG_LEVEL = "loglevel";

	/**
	 * The internal log level key.
	 */
	public static final String INTERNAL_LOG_LEVEL = "DriverLogLevel";
	
	/**
	 * Indicates if the sub protocol in the URL is being overridden
	 */
	public static final String OPEN_SOURCE_OVERRIDE = "OpenSourceSubProtocolOverride";

	/**
	 * unknownLength key.
	 */
	public static final String UNKNOWN_LENGTH_KEY = "unknownLength";
	
    /**
     * DisableIsValidQuery key.
     */
    public static final String DISABLE_IS_VALID_QUERY = "DisableIsValidQuery";

	/**
	 * Every key in this IAM block is returned by getOptionalKeys, so none of them is required.
	 */
	public static final String  IAM_AUTH 			 	= "IAMAuth";
	public static final String	CLUSTER_IDENTIFIER 	 	= "ClusterID";
	public static final String	AWS_REGION		     	= "Region";
	
	public static final String  ENDPOINT_URL			= "EndpointUrl";
	
	public static final String IAM_ACCESS_KEY_ID 	 	= "AccessKeyID";
	public static final String IAM_SECRET_ACCESS_KEY 	= "SecretAccessKey";
	public static final String IAM_SESSION_TOKEN 	 	= "SessionToken";
    public static final String AWS_PROFILE              = "profile";

	public static final String  USER_AUTOCREATE = "AutoCreate";
	
	/**
	 * DB_USER and DB_GROUPS_FILTER are not returned by getOptionalKeys, unlike DB_GROUPS.
	 */
	public static final String  DB_USER = "DbUser";
	
	public static final String  DB_GROUPS = "DbGroups";
	
	public static final String	DB_GROUPS_FILTER 		  = "DbGroupsFilter";
	public static final String	DB_GROUPS_FILTER_ALT 	  = "dbgroups_filter";
	
	public static final String	FORCE_LOWERCASE 		  = "ForceLowercase";
	
	public static final String	IAM_DURATION 		      = "IAMDuration";	
	
    public static final String CREDENTIALS_PROVIDER               = "plugin_name";
    
    public static final String SELECTOR_PROVIDER                  = "selectorProvider";
    
    public static final String SELECTOR_PROVIDER_ARG              = "selectorProviderArg";
    
    public static final String READONLY = "ReadOnly";
    
	/**
	 * Returns the optional connection property keys.
	 */
	public static List<String> getOptionalKeys()
	{
		// A new list is built on every call, so a caller may change it without affecting other
		// callers.
		List<String> optionalKeys = new ArrayList<String>();
		
		optionalKeys.add(BLOCKING_ROWS_MODE);
		optionalKeys.add(TCP_KEEPALIVE_MINUTES);
		optionalKeys.add(AUTH_MECH_KEY);
		optionalKeys.add(LOGIN_TIMEOUT_KEY);
		optionalKeys.add(LANGUAGE);
        optionalKeys.add(FILTER_LEVEL);
       
        optionalKeys.add(SOCKET_TIMEOUT);
        optionalKeys.add(TCP_KEEP_ALIVE);
        
        //standard JDBC ssl options
        optionalKeys.add(SSL);
        optionalKeys.add(SSL_FACTORY);
	
        optionalKeys.add(INTERNAL_LOG_LEVEL);
		optionalKeys.add(OPEN_SOURCE_OVERRIDE);
		optionalKeys.add(UNKNOWN_LENGTH_KEY);
		
        optionalKeys.add(SSL_KEY);
        optionalKeys.add(SSL_CERT);
        optionalKeys.add(SSL_ROOT_CERT);    
        optionalKeys.add(SSL_PASSWORD); 
        
        optionalKeys.add(DISABLE_IS_VALID_QUERY);

    	optionalKeys.add(IAM_AUTH);
		optionalKeys.add(CLUSTER_IDENTIFIER);
	    optionalKeys.add(AWS_REGION);
	    
	    optionalKeys.add(IAM_ACCESS_KEY_ID);
	    optionalKeys.add(IAM_SECRET_ACCESS_KEY);
	    optionalKeys.add(IAM_SESSION_TOKEN);

        optionalKeys.add(AWS_PROFILE);
        optionalKeys.add(USER_AUTOCREATE);
        optionalKeys.add(DB_GROUPS);
        optionalKeys.add(FORCE_LOWERCASE);
        optionalKeys.add(IAM_DURATION);
        // AWS_REGION was already added above and the list keeps both entries, so callers must not
        // assume the keys are unique.
        optionalKeys.add(AWS_REGION);
        optionalKeys.add(SSL_TRUSTSTORE_PATH_KEY);
        // Added with its trailing space, so the listed key is "SSLTruststore ".
        optionalKeys.add(SSL_TRUSTSTORE_PWD_KEY);
        optionalKeys.add(CREDENTIALS_PROVIDER);
        optionalKeys.add(ENDPOINT_URL);
        optionalKeys.add(SELECTOR_PROVIDER);
        optionalKeys.add(SELECTOR_PROVIDER_ARG);
        optionalKeys.add(READONLY);

		return optionalKeys;
	}
	
	
	/**
	 * Returns the required connection property keys.
	 */
	public static List<String> getRequiredKeys()
	{
		// Only UID and PWD are required; the user and password alternates are not.
		List<String> requiredKeys = new ArrayList<String>();
		
		requiredKeys.add(PGJDBCPropertyKey.USERNAME);
		requiredKeys.add(PGJDBCPropertyKey.PASSWORD);
		
		return requiredKeys;
	}

	
	/**
	 * Returns the property keys to be renamed, mapped to their new names.
	 */
	public static Map<String, String> getKeysToBeRenammed()
	{
		// Case insensitive key comparator
		Map<String, String> keysToRename = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
		
		// Lookups ignore case, so "dsiloglevel" is also renamed to "LogLevel".
		keysToRename.put(DSI_LOG_LEVEL, LOG_LEVEL);
		
		// Because case is ignored, "LogLevel", "LOGLEVEL" and "loglevel" are all renamed to
		// "DriverLogLevel".
		keysToRename.put(DRIVER_LOG_LEVEL, INTERNAL_LOG_LEVEL);
		
		return keysToRename;
	}
	
}
