package com.amazon.redshift.client.messages.outbound;

import com.amazon.jdbc.communications.interfaces.AbstractOutboundMessage;
import com.amazon.jdbc.utils.DataTypeUtilities;
import com.amazon.redshift.api.PGDataTypeUtilities;
import com.amazon.redshift.client.PGConstants;
import com.amazon.redshift.core.IPGLogger;
import com.amazon.redshift.core.PGJDBCDriver;

import java.nio.ByteBuffer;

/**
 * The startup message.
 */
public class Startup extends AbstractOutboundMessage
                     implements PGConstants {
    
    /**
     * This package uses protocol 3.0 for all presently supported connections.
     */
    private static final byte PROTOCOL_MAJOR_VERSION_3 = 3;
    private static final byte PROTOCOL_MINOR_VERSION_0 = 0;
    
    /** "user" field name */
    private static final byte[] FIELD_USER = PGDataTypeUtilities.toUTF8ByteArray("user");
    
    /** "database" field name */
    private static final byte[] FIELD_DATABASE = PGDataTypeUtilities.toUTF8ByteArray("database");
    
    /** "extra_float_digits" field name */
    private static final byte[] FIELD_EXTRA_FLOAT_DIGITS = PGDataTypeUtilities.toUTF8ByteArray("extra_float_digits");
    /**
     * Always sent as the fixed value "2".
     */
    private static final byte[] FIELD_EXTRA_FLOAT_DIGITS_DEFAULT_VALUE = PGDataTypeUtilities.toUTF8ByteArray("2");
    
    /** "driver_version" field name */
    private static final byte[] FIELD_DRIVER_VERSION = PGDataTypeUtilities.toUTF8ByteArray("driver_version");
    
    /** "os_version" field name */
    private static final byte[] FIELD_OS_VERSION = PGDataTypeUtilities.toUTF8ByteArray("os_version");
    
    /** "plugin_name" field name */
    private static final byte[] FIELD_PLUGIN_NAME = PGDataTypeUtilities.toUTF8ByteArray("plugin_name");
    
    /** The username to connect as. */
    private final byte[] user;
        
    /** The Database Name */
	private final byte[] database;
	
	private final byte[] driverVersion;
    private final byte[] osVersion;
    
    private final byte[] plugin_name;

	/**
     * Creates a new startup message.
     *
     * @param user The username to connect as.
     * @param database The database to connect to.
     * @param plugin_name The plugin name.
     * @param log The logger.
     */
    public Startup(
            String user,
            String database,
            String plugin_name,
            IPGLogger log) {

    	this.user = DataTypeUtilities.toUTF8ByteArray(user);
    	this.database = DataTypeUtilities.toUTF8ByteArray(database);
    	
    	// Formatted as "Amazon Redshift JDBC Driver <major>.<minor>.<hotfix>.<build>".
    	this.driverVersion = DataTypeUtilities
                .toUTF8ByteArray("Amazon Redshift JDBC Driver"
                        + " " + PGJDBCDriver.DRIVER_MAJOR_VERSION + "." + PGJDBCDriver.DRIVER_MINOR_VERSION
                        + "." + PGJDBCDriver.DRIVER_HOT_FIX_VERSION + "." + PGJDBCDriver.DRIVER_BUILD_NUMBER);

        byte[] osVer;
        // Under a security manager getSystemProperty may throw; an absent property does not throw
        // but is concatenated as the text "null".
        try {
            // Try to get information from the OS.
            osVer = DataTypeUtilities
                    .toUTF8ByteArray(System.getProperty("os.name")
                            + " " + System.getProperty("os.version")
                            + " " + System.getProperty("os.arch"));
        } catch (Exception ex) {
            // Fall back to 'Unknown' if the OS information cannot be read.
            osVer = DataTypeUtilities
                    .toUTF8ByteArray("Unknown");
        }

        this.osVersion = osVer;
    	this.plugin_name = DataTypeUtilities.toUTF8ByteArray(plugin_name);
    	
    	// This runs last because logMessageContent reads every field assigned above. It runs only
    	// when the external logger is enabled.
    	if(log.isExternalLoggerEnabled())
            this.logMessageContent(log);
    }

    /**
     * Serializes the message and writes it to the buffer.
     * @param buffer The buffer to write to.
     * @param msgPrefix The message prefix
     */
    @Override
    public void serialize(ByteBuffer buffer, byte[] msgPrefix)  {
    	// Read as a big-endian int32 these bytes are 00 03 00 00 = 196608 = 3 << 16, that is,
    	// major version 3 and minor version 0; reordering them changes the version the server
    	// sees.
    	byte[] protocolVersionBuffer = new byte[] { PROTOCOL_MINOR_VERSION_0, PROTOCOL_MAJOR_VERSION_3, 0, 0 };
    	
        // The startup message has no type byte, so the prefix is written first; getSize counts it
        // as 4 bytes.
        buffer.put(msgPrefix);
        buffer.put(protocolVersionBuffer);
        // getSize assumes each field is written as name, one terminator byte, value, one
        // terminator byte, in exactly this set; keep both methods in step.
        addField(buffer, FIELD_USER, user);
        addField(buffer, FIELD_DATABASE, database);
        addField(buffer, FIELD_EXTRA_FLOAT_DIGITS, FIELD_EXTRA_FLOAT_DIGITS_DEFAULT_VALUE);
        addField(buffer, FIELD_DRIVER_VERSION, driverVersion);
        addField(buffer, FIELD_OS_VERSION, osVersion);
        addField(buffer, FIELD_PLUGIN_NAME, plugin_name);
        buffer.put(TERMINATOR);
    }
    
	@Override
	public int getSize() {
		// The lengths are UTF-8 byte counts, not character counts. For example, user "ab" adds 4 +
		// 1 + 2 + 1 = 8 bytes, and a two-byte character such as "é" adds 2 rather than 1.
		return 1                     /* terminator */
        + 8                 /* message prefix and protocol version */
        + FIELD_USER.length + 1 + user.length + 1 /* user field */
        + FIELD_DATABASE.length + 1 + database.length + 1 /* database field */
        + FIELD_EXTRA_FLOAT_DIGITS.length + 1 + FIELD_EXTRA_FLOAT_DIGITS_DEFAULT_VALUE.length + 1 /* Extra float digit field */        
        + FIELD_DRIVER_VERSION.length + 1 + driverVersion.length + 1 /* driver version field */
        + FIELD_OS_VERSION.length + 1 + osVersion.length + 1 /* os version field */
        + FIELD_PLUGIN_NAME.length + 1 + plugin_name.length + 1 /* plugin name field */
        ;
	}
	
	/**
     * Logs the content of this message
     * @param log the logger
     */
    public void logMessageContent(IPGLogger log) {
    	log.logDebugExternal("=>FE StartupMessage(user=" + DataTypeUtilities.toUTF8String(user) + ", database=" +  DataTypeUtilities.toUTF8String(database) +
    			", driver_version=" + DataTypeUtilities.toUTF8String(driverVersion) + ", os_version=" + DataTypeUtilities.toUTF8String(osVersion) + ", plugin_name=" +  DataTypeUtilities.toUTF8String(plugin_name) + ")");
    }
}
