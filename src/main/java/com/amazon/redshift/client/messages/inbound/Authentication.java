package com.amazon.redshift.client.messages.inbound;

import com.amazon.jdbc.communications.interfaces.AbstractInboundMessage;
import com.amazon.redshift.api.PGDataTypeUtilities;
import com.amazon.redshift.client.PGConstants;
import com.amazon.redshift.core.IPGLogger;

import java.nio.ByteBuffer;

/**
 * Authentication message sent from the backend indicating an authentication requirement.
 */
@SuppressWarnings("unused")
public class Authentication extends AbstractInboundMessage implements PGConstants
{
    /**
     * The list of values that represent all possible types of
     * authentication requests from the backend.
     */
    private enum AuthenticationType
    {
        /**
         * Authentication successful.
         */
        AUTHENTICATION_OK(0),

        /**
         * Kerberos V5 authentication required.
         */
        AUTHENTICATION_KERBEROS_V5(2),

        /**
         * Clear text password authentication required.
         */
        AUTHENTICATION_CLEARTEXT_PASSWORD(3),

        /**
         * MD5 password authentication required.
         */
        AUTHENTICATION_MD5_PASSWORD(5),

        /**
         * SCM credentials message required.
         */
        AUTHENTICATION_SCM_CREDENTIAL(6),

        /**
         * GSSAPI authentication required.
         */
        AUTHENTICATION_GSS(7),

        /**
         * SSPI authentication required.
         */
        AUTHENTICATION_SSPI(9),

        /**
         * GSSAPI or SSPI authentication data exchange required.
         */
        AUTHENTICATION_GSS_CONTINUE(8);

        /**
         * Authentication request code from the message's leading int; each constant matches
         * exactly one code, and the codes are distinct.
         */
        private int m_id;

        /**
         * Constructs the AuthenticationType.
         *
         * @param id the authentication type id.
         */
        AuthenticationType(int id)
        {
            m_id = id;
        }

        /**
         * Returns the id value of the AuthenticationType.
         *
         * @return the id value of the AuthenticationType.
         */
        private int getId()
        {
            return m_id;
        }

        /**
         * Get the authentication type as an AuthenticationType instance based on the
         * specified value.
         *
         * @param authenticationResult The value of the authentication type.
         * @return the AuthenticationType instance that matches the specified value,
         *         null if no match is found.
         */
        public static AuthenticationType getAuthenticationType(final int authenticationResult)
        {
            // Linear scan that stops at the first match; declaration order does not matter because
            // ids are distinct. Codes not listed here, such as 4, give null.
            boolean isFoundAuthType = false;
            AuthenticationType retVal = null;
            AuthenticationType[] authenticationTypes = values();
            for (int i = 0; !isFoundAuthType && i < authenticationTypes.length; i++)
            {
                final AuthenticationType authenticationType = authenticationTypes[i];
                if (authenticationType.getId() == authenticationResult)
                {
                    isFoundAuthType = true;
                    retVal = authenticationType;
                }
            }
            return retVal;
        }
    }

    /**
     * Raw request code kept as an int, so a code with no enum constant makes every is...() check
     * return false.
     */
    private final int m_authenticationResult;
    /**
     * Exactly four salt bytes when the request is MD5; null for every other request code.
     */
    private final byte[] m_md5SaltKey;

    /**
     * Constructor for the Authentication. After reading the specified buffer, it looks
     * for the authentication result and saves any optional information for the
     * specified authentication type.
     *
     * @param buffer The ByteBuffer includes the authentication message contents.
     * @param logger the logger.
     */
    public Authentication(final ByteBuffer buffer, final IPGLogger logger)
    {
        // Reads the 4-byte request code at the buffer's current position and advances past it.
        m_authenticationResult = buffer.getInt();
        // Only the MD5 request is parsed further: exactly 4 salt bytes follow the code. For other
        // codes, any bytes after the code are left unread.
        if (AuthenticationType.AUTHENTICATION_MD5_PASSWORD.getId() == m_authenticationResult)
        {
            m_md5SaltKey = new byte[4];
            buffer.get(m_md5SaltKey);
        }
        else
        {
            m_md5SaltKey = null;
        }

        // Runs after both fields are set, because the MD5 log line reads the salt.
        if (logger.isExternalLoggerEnabled())
        {
            logMessageContent(logger);
        }
    }

    /**
     * Returns the md5 salt key (optional).
     *
     * This is sent back when the authentication type is AUTHENTICATION_MD5_PASSWORD.
     *
     * @return the md5 salt key.
     */
    public byte[] getMD5SaltKey()
    {
        // Returns the internal array itself; null unless isMD5PasswordRequired() is true.
        return m_md5SaltKey;
    }

    /**
     * Checks if it is not an authentication request; the backend gives ok to the client.
     * Returns true if the authentication type is AUTHENTICATION_OK, otherwise false.
     *
     * @return true if the authentication type is AUTHENTICATION_OK, otherwise false.
     */
    public boolean isAuthenticationOK()
    {
        return AuthenticationType.AUTHENTICATION_OK.getId() == m_authenticationResult;
    }

    /**
     * Checks if the Kerberos V5 authentication is required.
     * Returns true if the authentication type is AUTHENTICATION_KERBEROS_V5, otherwise false.
     *
     * @return true if the authentication type is AUTHENTICATION_KERBEROS_V5, otherwise false.
     */
    public boolean isKerberos5Required()
    {
        return (AuthenticationType.AUTHENTICATION_KERBEROS_V5.getId() == m_authenticationResult);
    }

    /**
     * Checks if the clear text password authentication is required.
     * Returns true if the authentication type is AUTHENTICATION_CLEARTEXT_PASSWORD, otherwise false.
     *
     * @return true if the authentication type is AUTHENTICATION_CLEARTEXT_PASSWORD, otherwise false.
     */
    public boolean isClearTextPasswordRequired()
    {
        return (AuthenticationType.AUTHENTICATION_CLEARTEXT_PASSWORD.getId() == m_authenticationResult);
    }

    /**
     * Checks if the MD5 message-digest algorithm is required.
     * Returns true if the authentication type is AUTHENTICATION_MD5_PASSWORD, otherwise false.
     *
     * @return true if the authentication type is AUTHENTICATION_MD5_PASSWORD, otherwise false.
     */
    public boolean isMD5PasswordRequired()
    {
        return (AuthenticationType.AUTHENTICATION_MD5_PASSWORD.getId() == m_authenticationResult);
    }

    /**
     * Checks if a SCMCredentials is required.
     * Returns true if the authentication type is AUTHENTICATION_SCM_CREDENTIAL, otherwise false.
     *
     * @return true if the authentication type is AUTHENTICATION_SCM_CREDENTIAL, otherwise false.
     */
    public boolean isSCMCredentialsMessageRequired()
    {
        return (AuthenticationType.AUTHENTICATION_SCM_CREDENTIAL.getId() == m_authenticationResult);
    }

    /**
     * Checks if a GSSAPI authentication is required.
     * Returns true if the authentication type is AUTHENTICATION_GSS, otherwise false.
     *
     * @return true if the authentication type is AUTHENTICATION_GSS, otherwise false.
     */
    public boolean isGSSAPIAuthenticationRequired()
    {
        return (AuthenticationType.AUTHENTICATION_GSS.getId() == m_authenticationResult);
    }

    /**
     * Checks if an SSPI authentication is required.
     * Returns true if the authentication type is AUTHENTICATION_SSPI, otherwise false.
     *
     * @return true if the authentication type is AUTHENTICATION_SSPI, otherwise false.
     */
    public boolean isSSPIAuthenticationRequired()
    {
        return (AuthenticationType.AUTHENTICATION_SSPI.getId() == m_authenticationResult);
    }

    /**
     * Checks if a GSSAPI or SSPI authentication data exchange is required.
     * Returns true if the authentication type is AUTHENTICATION_GSS_CONTINUE, otherwise false.
     *
     * @return true if the authentication type is AUTHENTICATION_GSS_CONTINUE, otherwise false.
     */
    public boolean isGSSContinue()
    {
        return (AuthenticationType.AUTHENTICATION_GSS_CONTINUE.getId() == m_authenticationResult);
    }

    /**
     * Only MD5, cleartext and OK build a message; other types reach the logger with logMessage
     * still null.
     */
    public void logMessageContent(IPGLogger logger)
    {
        String logMessage = null;
        AuthenticationType authentType = AuthenticationType.getAuthenticationType(m_authenticationResult);
        // A code not listed, such as 10, has no type to switch on and logs no message text.
        if (null == authentType)
        {
            logger.logDebugExternal(logMessage);
            return;
        }
        switch (authentType) 
        {
            case AUTHENTICATION_MD5_PASSWORD:
                // Hex keeps the binary salt printable; the salt is non-null here because this case
                // matches only the MD5 code.
                String md5saltKeyHexString = new String(PGDataTypeUtilities.toHexString(m_md5SaltKey));
                logMessage = "<=BE AuthenticationReqMD5(salt=" +md5saltKeyHexString+ ")";
                break;
            case AUTHENTICATION_CLEARTEXT_PASSWORD:
                logMessage = "<=BE AuthenticationReqPassword";
                break;
            case AUTHENTICATION_OK:
                logMessage = "<=BE AuthenticationOk";
                break;
        }
        logger.logDebugExternal(logMessage);
    }

    @Override
    public String toString()
    {
        // Each flag is its own equality test on the code, so at most one reads true, and all read
        // false for a code not listed.
        return "\nAuthentication: isAuthenticationOK - " + isAuthenticationOK()
                + "\nisKerberos5Required - " + isKerberos5Required() 
                + "\nisClearTextPasswordRequired - " + isClearTextPasswordRequired() 
                + "\nisMD5PasswordRequired - " + isMD5PasswordRequired()
                + "\nisSCMCredentialsMessageRequired - " + isSCMCredentialsMessageRequired()
                + "\nisGSSAPIAuthenticationRequired - " + isGSSAPIAuthenticationRequired()
                + "\nisSSPIAuthenticationRequired - " + isSSPIAuthenticationRequired()
                + "\nisGSSContinue - " + isGSSContinue();
    }
}
