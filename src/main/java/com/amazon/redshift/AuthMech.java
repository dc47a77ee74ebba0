package com.amazon.redshift;

/**
 * SSL modes of a connection, from no SSL to SSL with the server's certificate and host name checked.
 */
public enum AuthMech
{
    /**
     * The constants run from no SSL up to full verification.
     */
    DISABLE,
    ALLOW,
    PREFER,
    REQUIRE,
    VERIFY_CA,
    VERIFY_FULL
}
