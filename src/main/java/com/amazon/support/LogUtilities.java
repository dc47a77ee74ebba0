package com.amazon.support;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;

/**
 * Writes messages through an ILogger, naming the calling class and method. Nothing is formatted
 * unless the log is there and its level lets the message through.
 */
public final class LogUtilities
{
    /**
     * Class references are kept so that the frames of LogUtilities itself can be skipped by class.
     */
    private static final StackWalker s_walker =
        StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE);

    private LogUtilities()
    {
    }

    /**
     * Logs, at TRACE, the entry into the calling method with its arguments.
     */
    public static void logFunctionEntrance(ILogger log, Object... args)
    {
        if (isLogged(log, LogLevel.TRACE))
        {
            // Arrays.deepToString prints nested arrays as well. With no arguments, the message is
            // empty.
            write(log, LogLevel.TRACE, (0 == args.length) ? "" : Arrays.deepToString(args));
        }
    }

    public static void logFatal(String message, ILogger log)
    {
        log(log, LogLevel.FATAL, message);
    }

    public static void logFatal(Throwable error, ILogger log)
    {
        log(log, LogLevel.FATAL, error);
    }

    public static void logError(String message, ILogger log)
    {
        log(log, LogLevel.ERROR, message);
    }

    public static void logError(Throwable error, ILogger log)
    {
        log(log, LogLevel.ERROR, error);
    }

    public static void logInfo(String message, ILogger log)
    {
        log(log, LogLevel.INFO, message);
    }

    public static void logDebug(String message, ILogger log)
    {
        log(log, LogLevel.DEBUG, message);
    }

    private static boolean isLogged(ILogger log, LogLevel level)
    {
        // A message passes when its ordinal is at or below the log's. WARNING (3) passes a log at
        // INFO (4), but DEBUG (5) does not. A log at OFF (0) passes nothing.
        return null != log && level.ordinal() <= log.getLogLevel().ordinal();
    }

    /**
     * Logs a message, or a throwable with its stack trace.
     */
    private static void log(ILogger log, LogLevel level, Object message)
    {
        if (!isLogged(log, level))
        {
            return;
        }
        if (message instanceof Throwable)
        {
            StringWriter trace = new StringWriter();
            ((Throwable) message).printStackTrace(new PrintWriter(trace));
            // The printed stack trace replaces the throwable, so the log gets the whole trace
            // rather than only toString().
            message = trace;
        }
        write(log, level, String.valueOf(message));
    }

    private static void write(ILogger log, LogLevel level, String message)
    {
        // The caller is the first frame outside LogUtilities, whichever public method was used.
        StackWalker.StackFrame caller = s_walker.walk(frames -> frames
            .filter(f -> f.getDeclaringClass() != LogUtilities.class)
            .findFirst()
            .get());
        log.log(level, caller.getClassName(), caller.getMethodName(), message);
    }
}
