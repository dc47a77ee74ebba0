package com.amazon.redshift.core;

import com.amazon.dsi.core.impl.DSIDriver;
import com.amazon.dsi.core.impl.DSILogger;
import com.amazon.dsi.core.interfaces.IEnvironment;
import com.amazon.dsi.core.utilities.Variant;
import com.amazon.jdbc.common.ProductInfoHandlerContext;
import com.amazon.jdbc.communications.InboundMessagesThread;
import com.amazon.jdbc.communications.exceptions.MessagesFrameworkMessageKey;
import com.amazon.redshift.PGInfo;
import com.amazon.redshift.exceptions.PGJDBCMessageKey;
import com.amazon.support.ILogger;
import com.amazon.support.channels.SocketChannelMessageKey;
import com.amazon.support.exceptions.ErrorException;
import com.amazon.support.exceptions.ExceptionBuilder;
import com.amazon.support.exceptions.ExceptionUtilities;

import java.text.MessageFormat;

/**
 * Redshift JDBC driver implementation.
 */
public class PGJDBCDriver extends DSIDriver
{
	/**
	 * Driver major version number.
	 */
	public static final int DRIVER_MAJOR_VERSION = Integer.valueOf(BrandingPreferences.defaultDriverMajorVersion);

	/**
	 * Driver minor version number.
	 */
	public static final int DRIVER_MINOR_VERSION = Integer.valueOf(BrandingPreferences.defaultDriverMinorVersion);

	/**
	 * Driver hotfix version number.
	 */
	public static final int DRIVER_HOT_FIX_VERSION = Integer.valueOf(BrandingPreferences.defaultDriverHotFixVersion);

	/**
	 * Driver build number.
	 */
	public static final int DRIVER_BUILD_NUMBER = Integer.valueOf(BrandingPreferences.defaultDriverBuildNumber);

	/**
	 * Name of file containing localized messages.
	 */
	public static final String RESOURCE_NAME = "messages";
	
	/**
	 * Message handler.
	 */
	public static ExceptionBuilder s_PostgreSQLMessages = new ExceptionBuilder(PGInfo.PG_ERROR); 

	/**
	 * Name for the driver log.
	 */
	private final String POSTGRESSQL_LOG_NAME = "RedshiftJDBC_driver";

	/**
	 * The driver log to be used.
	 */
	private DSILogger m_log;

	/**
	 * Name of the component used for messages.
	 */
	private String m_componentName;


	/**
	 * Default constructor.
	 * 
	 * @throws ErrorException
	 *             Thrown if the default properties cannot be set.
	 */
	public PGJDBCDriver() throws ErrorException
	{
		// Set default property values..
		setDefaultProperties();

		// register our implementation specific messages.
		StringBuilder builderMessages = new StringBuilder(ExceptionUtilities.getPackageName(getClass()));
		// Driver messages are looked up under this class's package name followed by ".messages".
		builderMessages.append(".");
		builderMessages.append(RESOURCE_NAME);
		
		m_msgSrc.registerMessages(builderMessages.toString(),PGInfo.PG_ERROR,m_componentName);
		m_msgSrc.setVendorName(BrandingPreferences.defaultVendorName);
		
		// Register Communications messages.
		builderMessages = new StringBuilder(ExceptionUtilities.getPackageName(MessagesFrameworkMessageKey.class));
		builderMessages.append(".");
		builderMessages.append(RESOURCE_NAME);
		
		// Communications messages come from the package of MessagesFrameworkMessageKey and are
		// registered separately, each with its own component number.
		m_msgSrc.registerMessages(	builderMessages.toString(),
			InboundMessagesThread.LOG_COMPONENT_ID,
			m_componentName);
		
		// Socket channel messages are registered in the same way from their own package.
		builderMessages = new StringBuilder(ExceptionUtilities.getPackageName(SocketChannelMessageKey.class));
		builderMessages.append(".");
		builderMessages.append(RESOURCE_NAME);
		
		m_msgSrc.registerMessages(builderMessages.toString(), 8,m_componentName);
		
		//Initialize the default messageSource, which is used for Logging
		ProductInfoHandlerContext.setDefaultMsgSource(m_msgSrc, m_componentName);
	 
	}


	/*
	 * @see com.amazon.dsi.core.impl.DSIDriver#createEnvironment()
	 */
	@Override
	public IEnvironment createEnvironment() throws ErrorException
	{
		return new PGJDBCEnvironment(this);
	}

	/*
	 * @see com.amazon.dsi.core.impl.DSIDriver#getDriverLog()
	 */
	@Override
	public ILogger getDriverLog()
	{
		// The log is created on the first call and the same instance is returned afterwards.
		if (null == m_log)
		{
			m_log = new DSILogger(POSTGRESSQL_LOG_NAME);
		}

		return m_log;
	}

	/**
	 * Sets default property values.
	 * 
	 * @throws ErrorException
	 *             Thrown if there is an error setting the default properties.
	 */
	private void setDefaultProperties() throws ErrorException
	{
		try
		{
			setProperty(3, new Variant(Variant.TYPE_STRING, BrandingPreferences.defaultDriverName));
		
			//driverversion
			final String value = MessageFormat.format("{0,number,00}.{1,number,00}.{2,number,00}.{3,number,0000}", new Object[] 
			{
				DRIVER_MAJOR_VERSION, 
				DRIVER_MINOR_VERSION, 
				DRIVER_HOT_FIX_VERSION, 
				DRIVER_BUILD_NUMBER
			});
		
			
			// Each part is zero padded, so 1, 2, 50 and 1077 give "01.02.50.1077".
			setProperty(5, new Variant(Variant.TYPE_STRING, value)); // driverversion

			setProperty(1000, new Variant(Variant.TYPE_INT16, Short.valueOf((short) 1)));
			
			setProperty(10, new Variant(Variant.TYPE_INT32, Integer.valueOf(0)));
			
			setProperty(22, new Variant(Variant.TYPE_INT64, Long.valueOf(0L)));
		}
		catch (Throwable throwable)
		{
			// Any Throwable, including an Error, is rethrown as a single ErrorException that keeps
			// the original as its cause.
			final ErrorException exception = s_PostgreSQLMessages.createGeneralException(
				PGJDBCMessageKey.DRIVER_DEFAULT_PROP_ERR.name(), 
				"Driver property set error");
			
			exception.initCause(throwable);

			throw exception;
		}
	}
}
