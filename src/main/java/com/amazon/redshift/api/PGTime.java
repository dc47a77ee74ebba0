package com.amazon.redshift.api;

import java.sql.Time;
import java.text.SimpleDateFormat;

public class PGTime extends Time
{
    private static final long serialVersionUID = 3186788669931792443L;
    private int m_nanoSeconds = 0;

    /**
     * SimpleDateFormat is not thread-safe, so each thread gets its own instance. It formats in the
     * JVM default time zone.
     */
    public static ThreadLocal<SimpleDateFormat> TIME_FORMAT = new ThreadLocal<SimpleDateFormat>() {
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("HH:mm:ss");
        }
    };
    
    public PGTime(long time, int nanoSeconds)
    {
        super(time);
        m_nanoSeconds = nanoSeconds;
    }
    
    public int getNanos()
    {
        return m_nanoSeconds;
    }
    
    /**
     * Format the PGTime to show the time part and its fractional seconds.
     */
    public String toString()
    {
        StringBuilder builder = new StringBuilder();
        
        // format the time part
        builder.append(TIME_FORMAT.get().format(getTime()));
        
        //truncate the nanos part
        if(0 < m_nanoSeconds)
        {
            // Keeps at most six digits, e.g. 123456789 becomes 123456 and prints as ".123456";
            // the field itself keeps its value.
            int nanoSeconds = m_nanoSeconds;
            while(999999 < nanoSeconds)
            {
                nanoSeconds = nanoSeconds / 10;
            }
            
            builder.append(".");
            // Zero-padded to six digits.
            builder.append(String.format("%06d", nanoSeconds));
        }
        
        return builder.toString();
    }

}
