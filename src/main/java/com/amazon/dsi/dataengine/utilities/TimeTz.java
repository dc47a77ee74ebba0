package com.amazon.dsi.dataengine.utilities;

import java.sql.Time;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * A time with the calendar, and so the time zone, it was given in.
 */
public class TimeTz extends Time
{
    private static final long serialVersionUID = 1L;

    private final Calendar m_calendar;

    /**
     * @param time The instant in milliseconds since the epoch.
     * @param calendar The calendar of the value's zone; null for the default zone.
     */
    public TimeTz(long time, Calendar calendar)
    {
        super(time);
        // A null calendar becomes one in the default zone, so m_calendar is never null.
        m_calendar = (null == calendar) ? Calendar.getInstance() : calendar;
    }

    /**
     * Returns the instant moved by the difference between the value's zone and the default zone,
     * so that formatting it in the default zone shows the wall-clock time of the value's zone.
     */
    public Time getAdjustedTime()
    {
        return new Time(adjust(getTime(), m_calendar));
    }

    public Calendar getTimezoneCalendar()
    {
        return m_calendar;
    }

    static long adjust(long time, Calendar calendar)
    {
        // Both offsets are taken at the instant itself, so daylight saving applies. E.g. a value
        // zone of UTC+2 with a UTC default adds 7200000 ms.
        return time + calendar.getTimeZone().getOffset(time) - TimeZone.getDefault().getOffset(time);
    }
}
