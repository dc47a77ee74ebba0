/*
 * Tests the driver's TLS connection setup against a front end on port 6432 and a server without
 * TLS on port 5432. Before any test runs, makeTrustStore writes the front end's certificate into a
 * temporary PKCS12 file. The tests pass that file as the trust store, and in places as the key
 * store too. Each connection goes through connect, which turns name/value pairs into driver
 * properties. The connection is then either used by selectOver, which reads a large value and
 * closes it, or expected to fail in assertRefused, which checks the exception message for a
 * fragment. RecordingTrustManager keeps a static list of the certificates it sees, shared across
 * uses, so a test clears it before reading it.
 */
package com.amazon.redshift;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.net.ssl.X509TrustManager;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Job 14: TLS with the front end's self-signed certificate (made by .ci/run).
 */
public class SslTest
{
    /**
     * Read only by makeTrustStore. The file must exist before the class runs, or the store cannot
     * be built and every test fails in setup.
     */
    private static final String CERTIFICATE = "/tmp/backend-pgbouncer/server.crt";

    @TempDir
    static Path s_folder;

    /**
     * Set once by makeTrustStore: the path of a store that holds the front end's certificate, with
     * password "secret".
     */
    private static String s_trustStore;

    /** An sslfactory: trusts any server and keeps the certificates it is shown. */
    public static class RecordingTrustManager implements X509TrustManager
    {
        /**
         * A static, unsynchronized list shared by every instance the driver creates. It only
         * grows, so a caller clears it before the connection whose certificate it wants to read at
         * index 0.
         */
        static final List<X509Certificate> s_seen = new ArrayList<X509Certificate>();

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType)
        {
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType)
        {
            // Keeps only the first (leaf) certificate and throws nothing, so every chain the
            // server presents is accepted.
            s_seen.add(chain[0]);
        }

        @Override
        public X509Certificate[] getAcceptedIssuers()
        {
            // An empty array, so no issuer is named as accepted for client certificates.
            return new X509Certificate[0];
        }
    }

    @BeforeAll
    static void makeTrustStore() throws Exception
    {
        s_trustStore = store("trust.p12", CERTIFICATE);
    }

    /** @return A PKCS12 store, password "secret", with the certificate of the file (none for null). */
    private static String store(String name, String certificate) throws Exception
    {
        KeyStore store = KeyStore.getInstance("PKCS12");
        // Loading from a null stream makes a new empty store instead of reading a file.
        store.load(null, null);
        if (null != certificate)
        {
            try (InputStream in = new FileInputStream(certificate))
            {
                // Stored under the alias "server". generateCertificate reads one X.509 certificate
                // from the file.
                store.setCertificateEntry("server", CertificateFactory.getInstance("X.509").generateCertificate(in));
            }
        }
        String path = s_folder.resolve(name).toString();
        try (OutputStream out = new FileOutputStream(path))
        {
            // Written even when no certificate was added, so the empty store still opens with the
            // password but trusts nothing.
            store.store(out, "secret".toCharArray());
        }
        return path;
    }

    private static Connection connect(String host, int port, String... settings) throws SQLException
    {
        Properties props = new Properties();
        props.setProperty("user", "postgres");
        props.setProperty("password", "");
        // The settings alternate name and value. An odd count makes settings[i + 1] throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < settings.length; i += 2)
        {
            props.setProperty(settings[i], settings[i + 1]);
        }
        // The host text reaches the driver unchanged, which is what the verify-full tests rely on
        // for name matching.
        return DriverManager.getConnection("jdbc:redshift://" + host + ":" + port + "/test", props);
    }

    /** Reads a value that takes several TLS records, then closes. */
    private static void selectOver(Connection connection) throws SQLException
    {
        // The connection is one of the try's resources, so it closes even when an assertion fails.
        // 100000 characters exceed the 16384-byte plaintext limit of one TLS record.
        try (connection; Statement statement = connection.createStatement();
             ResultSet rows = statement.executeQuery("select repeat('x', 100000)"))
        {
            assertTrue(rows.next());
            assertEquals(100000, rows.getString(1).length());
        }
    }

    private static void assertRefused(String expected, String host, int port, String... settings)
    {
        // close runs only if connect succeeded, so a connection that unexpectedly opens is not
        // left open.
        SQLException e = assertThrows(SQLException.class, () -> connect(host, port, settings).close());
        // The actual message is passed as the failure text, so a mismatch shows what the driver
        // said.
        assertTrue(e.getMessage().contains(expected), e.getMessage());
    }

    @Test
    public void connectsOverTlsTrustingTheServerCertificate() throws Exception
    {
        // The same store serves as the trust store here and, on the next call, also as the key
        // store under verify-full to localhost.
        selectOver(connect("127.0.0.1", 6432, "ssl", "true", "SSLTrustStorePath", s_trustStore, "SSLTruststore", "secret"));
        selectOver(connect("localhost", 6432, "sslmode", "verify-full", "SSLTrustStorePath", s_trustStore,
            "SSLTruststore", "secret", "SSLKeyStore", s_trustStore, "SSLKeyStorePwd", "secret"));
        // Cleared first because the list is static and would still hold certificates from earlier
        // connections.
        RecordingTrustManager.s_seen.clear();
        selectOver(connect("127.0.0.1", 6432, "ssl", "true", "sslfactory", RecordingTrustManager.class.getName()));
        // Index 0 is the first certificate recorded after the clear, the leaf the front end
        // presented.
        assertEquals("CN=localhost", RecordingTrustManager.s_seen.get(0).getSubjectX500Principal().getName());
    }

    @Test
    public void refusesACertificateItCannotTrust() throws Exception
    {
        // A name of this machine that resolves to 127.0.0.1 but is not in the certificate.
        String otherName = InetAddress.getLocalHost().getHostName();
        // Without this check, a name that resolves elsewhere would test name lookup rather than
        // certificate checks.
        assertTrue(InetAddress.getByName(otherName).isLoopbackAddress(), otherName + " must resolve to 127.0.0.1");
        // verify-full compares the host name with the certificate and rejects this one.
        assertRefused("No subject alternative DNS name matching " + otherName, otherName, 6432,
            "sslmode", "verify-full", "SSLTrustStorePath", s_trustStore, "SSLTruststore", "secret");
        // verify-ca checks only the chain against the trust store, so the same unmatched name is
        // accepted.
        selectOver(connect(otherName, 6432, "sslmode", "verify-ca",
            "SSLTrustStorePath", s_trustStore, "SSLTruststore", "secret"));
        // The Java default trust, and a trust store without a certificate.
        assertRefused("TLS handshake failed", "127.0.0.1", 6432, "ssl", "true");
        // store("empty.p12", null) writes a store with no certificate, so the handshake cannot
        // trust the server.
        assertRefused("TLS handshake failed", "127.0.0.1", 6432,
            "ssl", "true", "SSLTrustStorePath", store("empty.p12", null), "SSLTruststore", "secret");
        // require encrypts without checking the certificate, so it succeeds with no trust store at
        // all.
        selectOver(connect("127.0.0.1", 6432, "sslmode", "require"));
    }

    @Test
    public void settingsThatCannotBeUsed()
    {
        // A class that cannot be found; the driver's error names it.
        assertRefused("no.such.Factory", "127.0.0.1", 6432, "ssl", "true", "sslfactory", "no.such.Factory");
        // String loads but is not a kind of factory the driver can use.
        assertRefused("java.lang.String is neither", "127.0.0.1", 6432,
            "ssl", "true", "sslfactory", String.class.getName());
        // A path under the temporary folder that was never written.
        assertRefused("cannot set up TLS", "127.0.0.1", 6432,
            "ssl", "true", "SSLTrustStorePath", s_folder.resolve("none").toString());
        // A real key store opened with the wrong password.
        assertRefused("password was incorrect", "127.0.0.1", 6432,
            "sslmode", "require", "SSLKeyStore", s_trustStore, "SSLKeyStorePwd", "wrong");
    }

    /**
     * Port 5432 is a server without TLS, so the driver sees its refusal of SSLRequest directly.
     */
    @Test
    public void aServerWithoutTls()
    {
        // PostgreSQL itself answers N to SSLRequest.
        assertRefused("does not accept TLS", "127.0.0.1", 5432, "ssl", "true");
        // prefer goes on without TLS, up to the server's refusal of the front end's startup settings.
        assertRefused("driver_version", "127.0.0.1", 5432, "sslmode", "prefer");
    }
}
