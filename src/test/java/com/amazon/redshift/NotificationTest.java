/*
 * Checks that a connection which has run LISTEN collects the notifications another connection
 * sends, read through its NotifiedConnection view. Each test opens two connections with
 * LocalServer.connect, runs SQL through the execute and query helpers of TransactionTest, and then
 * polls the listener with await, because notifications reach it without any call on the listening
 * side. The second test also ties delivery to the sender's commit, and checks that clearing the
 * notifications leaves a server notice in the connection's warning chain.
 */
package com.amazon.redshift;

import static com.amazon.redshift.TransactionTest.execute;
import static com.amazon.redshift.TransactionTest.query;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.amazon.redshift.client.interfaces.Notification;
import com.amazon.redshift.core.NotifiedConnection;

import java.sql.Connection;
import java.sql.SQLWarning;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Job 11: notifications of LISTEN and NOTIFY.
 */
public class NotificationTest
{
    /**
     * @return The notifications once there are count of them (or after 5 s).
     */
    private static List<Notification> await(NotifiedConnection listener, int count) throws Exception
    {
        // Polls at most 50 times, 100 ms apart, so the wait is capped near 5 s. It stops early
        // once count notifications are held.
        for (int i = 0; i < 50 && listener.getNotifications().size() < count; i++)
        {
            Thread.sleep(100);
        }
        // The list is read again after the loop and returned even when it is short, so the callers
        // assert the size themselves.
        return listener.getNotifications();
    }

    @Test
    public void listensAndGetsNotifications() throws Exception
    {
        // The notifying session is a separate connection, so its backend pid can be compared with
        // the pid the notification reports.
        try (Connection listening = LocalServer.connect(); Connection notifying = LocalServer.connect())
        {
            execute(listening, "listen job11_c");
            execute(notifying, "notify job11_c, 'hello'");
            // unwrap reaches the driver's NotifiedConnection view; the other test casts the
            // connection instead.
            NotifiedConnection notified = listening.unwrap(NotifiedConnection.class);
            List<Notification> notifications = await(notified, 1);
            assertEquals(1, notifications.size());
            assertEquals("job11_c", notifications.get(0).getName());
            assertEquals("hello", notifications.get(0).getPayload());
            // The sender's pid is compared as text, because query hands back the first column as a
            // string.
            assertEquals(query(notifying, "select pg_backend_pid()"), String.valueOf(notifications.get(0).getProcessId()));
            // After clearNotifications the same connection reports an empty list.
            notified.clearNotifications();
            assertTrue(notified.getNotifications().isEmpty());
        }
    }

    /**
     * Payloads keep their commas, equals signs and the warning prefix text; a notification waits
     * for its transaction's commit; clearing the notifications keeps the other warnings.
     */
    @Test
    public void payloadsTransactionsAndOtherWarnings() throws Exception
    {
        try (Connection listening = LocalServer.connect(); Connection notifying = LocalServer.connect())
        {
            // The plain cast works only because the connection object itself implements
            // NotifiedConnection.
            NotifiedConnection notified = (NotifiedConnection) listening;
            // The constraint trigger is deferred, so its notice is raised only when the inserting
            // transaction commits. That notice later becomes a warning on the listening connection
            // that is not a notification.
            execute(listening, "listen job11_c", "drop table if exists job11_t", "create table job11_t (i int)",
                "create or replace function job11_f() returns trigger language plpgsql as "
                    + "$$begin raise notice 'job11 committed'; return null; end$$",
                "create constraint trigger job11_g after insert on job11_t deferrable initially deferred "
                    + "for each row execute function job11_f()");
            // The commas and the equals sign check that the payload comes back as one unbroken
            // text.
            String json = "{\"a\":\"Notify,\",\"b\":\"x=y\"}";
            // A NOTIFY without a payload must arrive with an empty string, as the second assertion
            // below expects.
            execute(notifying, "select pg_notify('job11_c', '" + json + "')", "notify job11_c");
            // With autocommit off, the next NOTIFY is held until commit.
            notifying.setAutoCommit(false);
            execute(notifying, "notify job11_c, 'later'");
            await(notified, 2);
            // The extra 300 ms gives the uncommitted 'later' notification time to arrive if it
            // were delivered early; exactly two must be present.
            Thread.sleep(300);
            List<Notification> notifications = notified.getNotifications();
            assertEquals(2, notifications.size());
            assertEquals(json, notifications.get(0).getPayload());
            assertEquals("", notifications.get(1).getPayload());
            // The commit releases 'later', which becomes the third notification, at index 2.
            notifying.commit();
            assertEquals("later", await(notified, 3).get(2).getPayload());

            listening.setAutoCommit(false);
            execute(listening, "insert into job11_t values (1)");
            listening.commit();
            // Clearing the notifications must leave the trigger's notice as the first and only
            // warning.
            notified.clearNotifications();
            assertTrue(notified.getNotifications().isEmpty());
            SQLWarning warning = listening.getWarnings();
            assertTrue(warning.getMessage().contains("job11 committed"), warning.getMessage());
            assertNull(warning.getNextWarning());
        }
    }
}
