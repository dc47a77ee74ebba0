package com.amazon.dsi.utilities;

/**
 * Names of the connection settings every DSI driver reads.
 */
public class DSIPropertyKey
{
    /** The level of the driver's and connections' logs: a LogLevel name or number, 0 (OFF) to 6. */
    public static final String LOG_LEVEL = "LogLevel";

    /** The folder the logs are written to. */
    public static final String LOG_PATH = "LogPath";
}
