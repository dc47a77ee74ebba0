package com.amazon.support.channels;

import com.amazon.support.LogUtilities;
import com.amazon.support.exceptions.ErrorException;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLEngineResult;
import javax.net.ssl.SSLEngineResult.HandshakeStatus;
import javax.net.ssl.SSLEngineResult.Status;
import javax.net.ssl.SSLException;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * A TLS session over the connection of a plain channel, through an SSLEngine.
 */
public class TlsSocketChannel extends AbstractSocketChannel {

    /**
     * A zero-length source for wraps that only produce handshake records.
     */
    private static final ByteBuffer EMPTY = ByteBuffer.allocate(0);

    /** Trusts any server certificate. */
    private static final TrustManager TRUST_ALL = new X509TrustManager() {
        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) {
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) {
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    };

    private final SSLEngine m_engine;

    /** Bytes read from the network and not yet unwrapped; in write mode. */
    private ByteBuffer m_netIn;

    /** Bytes wrapped for the network. */
    private ByteBuffer m_netOut;

    /**
     * Makes the TLS handshake over the connection of the plain channel, which is no longer used
     * (on failure the connection is closed).
     *
     * @param verifyHost whether the server certificate must name the host
     */
    public TlsSocketChannel(
        TcpSocketChannel plain,
        SSLContext context,
        String host,
        int port,
        boolean verifyHost) throws ErrorException {
        super(plain);
        m_engine = context.createSSLEngine(host, port);
        // Sized for the largest TLS record, so one record fits; unwrap() enlarges it if needed.
        // m_netOut gets the same size, which is enough for the single record that each wrap makes.
        m_netIn = ByteBuffer.allocate(m_engine.getSession().getPacketBufferSize());
        m_netOut = ByteBuffer.allocate(m_netIn.capacity());
        try {
            if (verifyHost) {
                // Host name checking is set on the engine before the handshake starts.
                new HostNameValidator().enableHostnameValidation(m_engine, m_log);
            }
            // Client mode must be set before beginHandshake() runs in handshake().
            m_engine.setUseClientMode(true);
            handshake();
        } catch (SSLException | RuntimeException e) {
            close();
            throw error("TLS handshake failed: " + e.getMessage(), e);
        } catch (ErrorException e) {
            close();
            throw e;
        }
        LogUtilities.logDebug("TLS session: " + m_engine.getSession().getProtocol() + " "
            + m_engine.getSession().getCipherSuite(), m_log);
    }

    /**
     * Makes the SSL context of a connection.
     *
     * @param factoryClass  null, or a class with a public no-argument constructor that is an
     *                      SSLContext (used as it is) or a TrustManager (used instead of the
     *                      trust settings)
     * @param validate      false to trust any server certificate
     * @param trustStore    trust store file, or null for the Java default trust
     * @param trustStorePwd its password, or null
     * @param rootCert      file of trusted certificates (PEM or DER), or null
     * @param keyStore      key store file with the client certificate and key, or null
     * @param keyStorePwd   its password, or null
     */
    public static SSLContext createContext(
        String factoryClass,
        boolean validate,
        String trustStore,
        String trustStorePwd,
        String rootCert,
        String keyStore,
        String keyStorePwd) throws ErrorException {
        try {
            TrustManager[] trust = null;
            if (null != factoryClass) {
                // The class needs a public no-argument constructor. Reflection failures come out
                // as "cannot set up TLS".
                Object factory = Class.forName(factoryClass).getConstructor().newInstance();
                if (factory instanceof SSLContext) {
                    // A supplied SSLContext is returned as it is; the key store settings are not
                    // used.
                    return (SSLContext) factory;
                }
                if (!(factory instanceof TrustManager)) {
                    throw error(factoryClass + " is neither an SSLContext nor a TrustManager", null);
                }
                trust = new TrustManager[] {(TrustManager) factory};
            } else if (!validate) {
                trust = new TrustManager[] {TRUST_ALL};
            } else if (null != trustStore || null != rootCert) {
                KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
                // An empty store, replaced below when a trust store file is given. The rootCert
                // certificates are added to whichever store is in use.
                store.load(null, null);
                if (null != trustStore) {
                    // The store's type is detected from the file.
                    store = KeyStore.getInstance(new File(trustStore), toChars(trustStorePwd));
                }
                if (null != rootCert) {
                    try (InputStream in = new FileInputStream(rootCert)) {
                        for (Certificate cert :
                            CertificateFactory.getInstance("X.509").generateCertificates(in)) {
                            // Aliases follow the store size. With a trust store of 2 entries, the
                            // first certificate added becomes root2.
                            store.setCertificateEntry("root" + store.size(), cert);
                        }
                    }
                }
                TrustManagerFactory factory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                factory.init(store);
                trust = factory.getTrustManagers();
            }
            KeyManager[] keys = null;
            if (null != keyStore) {
                KeyManagerFactory factory =
                    KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                factory.init(
                    KeyStore.getInstance(new File(keyStore), toChars(keyStorePwd)),
                    toChars(keyStorePwd));
                keys = factory.getKeyManagers();
            }
            // Null key or trust managers make init() use the platform defaults. Trust is null when
            // validation is on and neither a trust store nor rootCert is given.
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keys, trust, null);
            return context;
        } catch (ErrorException e) {
            throw e;
        } catch (Exception e) {
            throw error("cannot set up TLS: " + e, e);
        }
    }

    @Override
    public void read() throws ErrorException {
        // The new bytes are appended after those not yet unwrapped.
        readChannel(m_netIn);
        try {
            SSLEngineResult result;
            // Unwraps one record per pass until a record is incomplete or no bytes are left.
            // Handshake messages that arrive later are answered here as well.
            do {
                result = unwrap();
                if (HandshakeStatus.NEED_TASK == result.getHandshakeStatus()) {
                    runTasks();
                }
                // The engine is asked directly because a delegated task may have changed the
                // status after the unwrap.
                if (HandshakeStatus.NEED_WRAP == m_engine.getHandshakeStatus()) {
                    wrap(EMPTY);
                }
            } while (Status.BUFFER_UNDERFLOW != result.getStatus() && 0 < m_netIn.position());
        } catch (SSLException e) {
            throw error("TLS: " + e.getMessage(), e);
        }
        // Plain data unwrapped into m_readBuffer goes to the callback, as with TCP.
        deliver();
    }

    @Override
    public int write(ByteBuffer buffer) throws ErrorException {
        // Counted first, because wrap() consumes the whole buffer.
        int n = buffer.remaining();
        try {
            wrap(buffer);
        } catch (SSLException e) {
            throw error("TLS: " + e.getMessage(), e);
        }
        return n;
    }

    private void handshake() throws SSLException, ErrorException {
        m_engine.beginHandshake();
        HandshakeStatus status = m_engine.getHandshakeStatus();
        while (true) {
            switch (status) {
                case NEED_WRAP:
                    status = wrap(EMPTY).getHandshakeStatus();
                    break;
                case NEED_UNWRAP:
                case NEED_UNWRAP_AGAIN:
                    SSLEngineResult result = unwrap();
                    // Not a whole record yet: read more, waiting up to the connect timeout, and
                    // unwrap again.
                    if (Status.BUFFER_UNDERFLOW == result.getStatus()) {
                        fill(m_netIn);
                    }
                    status = result.getHandshakeStatus();
                    break;
                case NEED_TASK:
                    runTasks();
                    status = m_engine.getHandshakeStatus();
                    break;
                // FINISHED and NOT_HANDSHAKING end the handshake.
                default:
                    return;
            }
        }
    }

    /**
     * Unwraps the bytes read into the read buffer, enlarging a buffer that is too small.
     */
    private SSLEngineResult unwrap() throws SSLException, ErrorException {
        // Flip to read mode for the engine. The compact in finally restores write mode even if
        // unwrap throws.
        m_netIn.flip();
        SSLEngineResult result;
        try {
            result = m_engine.unwrap(m_netIn, m_readBuffer);
        } finally {
            m_netIn.compact();
        }
        switch (result.getStatus()) {
            case BUFFER_OVERFLOW:
                // Nothing is produced on overflow; the caller's loop unwraps again into the
                // doubled buffer.
                m_readBuffer = enlarge(m_readBuffer);
                break;
            case BUFFER_UNDERFLOW:
                // An underflow with a full buffer means a record larger than the buffer. The next
                // read goes into the doubled buffer.
                if (!m_netIn.hasRemaining()) {
                    m_netIn = enlarge(m_netIn);
                }
                break;
            case CLOSED:
                // The engine is closed for input, which is reported as the server closing the
                // connection.
                throw EXCEPTION_BUILDER.createGeneralException(
                    SocketChannelMessageKey.CHANNEL_SERVER_CLOSED.name());
            default:
                break;
        }
        return result;
    }

    /**
     * Wraps all the data and sends the records.
     *
     * @return the result of the last wrap
     */
    private SSLEngineResult wrap(ByteBuffer data) throws SSLException, ErrorException {
        // The lock keeps the records of the client and of the reader thread from interleaving, and
        // keeps m_netOut from being reused while it is being sent.
        synchronized (m_writeLock) {
            SSLEngineResult result;
            do {
                m_netOut.clear();
                // Each call makes at most one record, so the loop runs until all data is sent. An
                // empty source still runs once, for handshake output.
                result = m_engine.wrap(data, m_netOut);
                // Any status other than OK, such as CLOSED, ends the write with an error.
                if (Status.OK != result.getStatus()) {
                    throw error("TLS: " + result.getStatus(), null);
                }
                m_netOut.flip();
                writeFully(m_netOut);
            } while (data.hasRemaining());
            return result;
        }
    }

    private void runTasks() {
        Runnable task;
        // Tasks run on this thread; the engine cannot go on until they are done.
        while (null != (task = m_engine.getDelegatedTask())) {
            task.run();
        }
    }

    private static char[] toChars(String password) {
        // A null password stays null instead of becoming an empty array.
        return (null == password) ? null : password.toCharArray();
    }
}
