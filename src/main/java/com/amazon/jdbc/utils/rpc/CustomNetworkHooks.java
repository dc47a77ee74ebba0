package com.amazon.jdbc.utils.rpc;

import com.amazon.jdbc.common.CustomNetworkHooksSettings;
import com.amazon.jdbc.core.DSDriver;
import com.amazon.jdbc.exceptions.CommonJDBCMessageKey;
import com.amazon.support.ILogger;
import com.amazon.support.LogUtilities;
import com.amazon.support.exceptions.ErrorException;

import java.lang.reflect.Constructor;

import javax.net.SocketFactory;

/**
 * Builds a user-named SocketFactory by reflection from the connection settings.
 */
public class CustomNetworkHooks
{
    /**
     * Creates, initializes, and returns the custom SocketFactory based on
     * the connection settings.
     * @param settings  The CustomNetworkHooksSettings used to create the custom SocketFactory.
     * @param logger    The logger used to log custom hook events.
     * @return The custom Socket factory.
     * @throws ErrorException Thrown if the custom SocketFactory cannot be retrieved.
     */
    public static SocketFactory getCustomSocketFactory(
        CustomNetworkHooksSettings settings,
        ILogger logger) throws ErrorException
    {
        LogUtilities.logFunctionEntrance(logger, settings);
        
        // Stays null, and is returned as null, when no factory class name is set.
        SocketFactory customSocketFactory = null;
        
        if(null != settings.m_socketFactory)
        {
            //Get the SocketFactory instance.
            Class<? extends SocketFactory> socketFactoryClass = null;
            
            try
            {
                // asSubclass throws ClassCastException for a class that does not extend
                // SocketFactory, so that case and a missing class both end up as
                // CONN_INVALID_CUSTOM_CLASS.
                socketFactoryClass = 
                    Class.forName(settings.m_socketFactory).asSubclass(SocketFactory.class);
            }
            catch(Exception ex)
            {
                ErrorException errEx = DSDriver.s_CommonMessages.createGeneralException(
                    CommonJDBCMessageKey.CONN_INVALID_CUSTOM_CLASS.name(),
                    new String[] {settings.m_socketFactory, ex.getClass().getName()});
                // Keeps the original exception as the cause so the reflection failure stays
                // visible.
                errEx.initCause(ex);
                throw errEx;
            }
            
            try
            {
                // getConstructor finds only public constructors. With an argument the class needs
                // a public (String) constructor, otherwise a public no-argument one.
                if(null != settings.m_socketFactoryArg)
                {
                    //Create SocketFactory with custom argument.
                    Constructor<? extends SocketFactory> constructor = 
                        socketFactoryClass.getConstructor(new Class[] { String.class });
                    customSocketFactory = 
                        constructor.newInstance(new Object[] { settings.m_socketFactoryArg });
                }
                else
                {
                    //Create SocketFactory with no argument.
                    customSocketFactory = socketFactoryClass.getConstructor().newInstance();
                }
            }
            catch(Exception ex)
            {
                // Covers both a missing constructor and an exception thrown inside it. The
                // argument passed to the message may be null.
                ErrorException errEx = DSDriver.s_CommonMessages.createGeneralException(
                    CommonJDBCMessageKey.CONN_INVALID_METHOD.name(),
                    new String[] {settings.m_socketFactory, ex.getClass().getName(), settings.m_socketFactoryArg});
                errEx.initCause(ex);
                throw errEx;
            }
        }
        
        return customSocketFactory;
    }
}
