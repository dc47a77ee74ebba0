package com.amazon.jdbc.common;

import java.util.Properties;

/**
 * The connection settings naming a custom javax.net.SocketFactory.
 */
public class CustomNetworkHooksSettings
{
    /** Setting naming the SocketFactory class the connection's socket is made with. */
    public static final String SOCKET_FACTORY_KEY = "socketFactory";

    /** Setting passed to the factory's public (String) constructor. */
    public static final String SOCKET_FACTORY_ARG_KEY = "socketFactoryArg";

    /** The factory class name, or null for the default sockets. */
    public String m_socketFactory;

    /** The factory's argument, or null to use its no-argument constructor. */
    public String m_socketFactoryArg;

    /**
     * Reads both settings, whatever the case of their names.
     */
    public CustomNetworkHooksSettings(Properties settings)
    {
        // The names match in any case. Either field is null when its setting is absent. If several
        // case variants are given, which one is read is not fixed.
        m_socketFactory = BaseConnectionFactory.getSetting(settings, SOCKET_FACTORY_KEY);
        m_socketFactoryArg = BaseConnectionFactory.getSetting(settings, SOCKET_FACTORY_ARG_KEY);
    }
}
