package com.amazon.redshift.core;

import com.amazon.jdbc.common.SWarningListener;
import com.amazon.redshift.client.interfaces.Notification;
import com.amazon.redshift.client.messages.inbound.NotificationResponse;
import com.amazon.support.Warning;
import com.amazon.support.WarningCode;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.sql.SQLWarning;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Helpers shared by the connection, the statements and the data sources.
 */
public final class PGCoreUtils
{
    /** The transaction statement a command completed. */
    public enum TransactionVerb
    {
        NONE,
        BEGIN,
        COMMIT,
        ROLLBACK
    }

    /** Start of the warning messages that carry a notification (NotificationResponse.toWarning). */
    private static final String NOTIFY_PREFIX = "Notify,";

    private static final String DEFAULT_PORT = "5439";

    private static final String OPEN_SOURCE_DEFAULT_PORT = "5432";

    private PGCoreUtils()
    {
    }

    public static boolean willAdditionOverflow(long a, long b)
    {
        long sum = a + b;
        // The sum overflowed exactly when it differs in sign from both operands. For example,
        // Long.MAX_VALUE + 1 wraps to negative while both operands are positive.
        return ((a ^ sum) & (b ^ sum)) < 0;
    }

    /**
     * Reads "//host[:port][/database][?key=value&...]" into the Host, Port and ConnSchema (the
     * database) settings and the named ones. Without a port the sub-protocol's default is set.
     *
     * @return False when the sub-name does not have that form.
     */
    public static boolean parseSubName(String subName, Properties props, boolean isUsingOpenSourceSubProtocol)
    {
        if (null == subName || !subName.startsWith("//"))
        {
            return false;
        }
        String rest = subName.substring(2);
        int query = rest.indexOf('?');
        String address = (0 > query) ? rest : rest.substring(0, query);
        int slash = address.indexOf('/');
        String hostPort = (0 > slash) ? address : address.substring(0, slash);
        int colon = hostPort.lastIndexOf(':');
        // A colon inside brackets, as in "[::1]", is part of an IPv6 host, not a port separator.
        // The host keeps its brackets.
        if (colon < hostPort.lastIndexOf(']'))
        {
            colon = -1;
        }
        String host = (0 > colon) ? hostPort : hostPort.substring(0, colon);
        String port = (0 > colon)
            ? (isUsingOpenSourceSubProtocol ? OPEN_SOURCE_DEFAULT_PORT : DEFAULT_PORT)
            : hostPort.substring(colon + 1);
        // The port must be 1 to 5 digits; its range is not checked.
        if (host.isEmpty() || !port.matches("\\d{1,5}"))
        {
            return false;
        }
        try
        {
            props.setProperty(PGJDBCPropertyKey.HOST_KEY, host);
            props.setProperty(PGJDBCPropertyKey.PORT_KEY, port);
            // A trailing "/" with no name sets no database.
            if (0 <= slash && slash + 1 < address.length())
            {
                props.setProperty(PGJDBCPropertyKey.SCHEMA_KEY, URLDecoder.decode(address.substring(slash + 1), StandardCharsets.UTF_8));
            }
            if (0 <= query)
            {
                for (String pair : rest.substring(query + 1).split("&"))
                {
                    int equals = pair.indexOf('=');
                    // A pair with no key ("=x") or no '=' fails the parse. An empty pair, as from
                    // "&&", is skipped.
                    if (0 < equals)
                    {
                        props.setProperty(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
                    }
                    else if (!pair.isEmpty())
                    {
                        return false;
                    }
                }
            }
        }
        catch (IllegalArgumentException e)
        {
            // URLDecoder throws this on a malformed % escape.
            return false;
        }
        return true;
    }

    /**
     * @return The notifications among the listener's warnings, oldest first.
     */
    public static List<Notification> getNotifications(SWarningListener listener)
    {
        List<Notification> notifications = new ArrayList<Notification>();
        for (SQLWarning warning = listener.getWarnings(); null != warning; warning = warning.getNextWarning())
        {
            if (isNotification(warning))
            {
                notifications.add(new NotificationResponse(new Warning(WarningCode.GENERAL_WARNING, warning.getMessage())));
            }
        }
        return notifications;
    }

    /**
     * Removes the notifications from the listener's warnings and keeps the other warnings.
     */
    public static void clearNotifications(SWarningListener listener)
    {
        // Held so the clear and repost are one step against others locking the listener.
        synchronized (listener)
        {
            SQLWarning warning = listener.getWarnings();
            // The chain is read before clearing, then the other warnings are posted again in their
            // order.
            listener.clearWarnings();
            for (; null != warning; warning = warning.getNextWarning())
            {
                if (!isNotification(warning))
                {
                    // Every warning is posted as a general warning, so the SQLSTATE is kept.
                    listener.postWarning(new Warning(WarningCode.GENERAL_WARNING, warning.getMessage()));
                }
            }
        }
    }

    private static boolean isNotification(SQLWarning warning)
    {
        return null != warning.getMessage() && warning.getMessage().startsWith(NOTIFY_PREFIX);
    }
}
