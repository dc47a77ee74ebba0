package com.amazon.dsi.dataengine.utilities;

import java.sql.Timestamp;
import java.util.Calendar;

/**
 * A timestamp with the calendar, and so the time zone, it was given in.
 */
public class TimestampTz extends Timestamp
{
    private static final long serialVersionUID = 1L;

    private final Calendar m_calendar;

    /**
     * @param time The instant in milliseconds since the epoch.
     * @param calendar The calendar of the value's zone; null for the default zone.
     */
    public TimestampTz(long time, Calendar calendar)
    {
        super(time);
        // A null calendar becomes one in the default zone, so m_calendar is never null.
        m_calendar = (null == calendar) ? Calendar.getInstance() : calendar;
    }

    /**
     * Returns the instant moved by the difference between the value's zone and the default zone,
     * with the same nanoseconds, so that formatting it in the default zone shows the wall-clock
     * time of the value's zone.
     */
    public Timestamp getAdjustedTimestamp()
    {
        // Shares TimeTz.adjust, so times and timestamps shift the same way.
        Timestamp adjusted = new Timestamp(TimeTz.adjust(getTime(), m_calendar));
        // new Timestamp(long) keeps only milliseconds, so the nanoseconds are copied back.
        adjusted.setNanos(getNanos());
        return adjusted;
    }

    public Calendar getTimezoneCalendar()
    {
        return m_calendar;
    }
}
