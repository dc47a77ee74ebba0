package com.amazon.redshift.api;

import com.amazon.dsi.dataengine.utilities.TimeTz;

import java.util.Calendar;

/**
 * Time value with a separate hour and minute offset that is used only when building the string in
 * toString.
 */
public class PGTimeTz extends TimeTz
{
    private static final long serialVersionUID = 1L;
    private int m_nanoSeconds = 0;
    private int offSetHour = 0;
    private int offSetMinute = 0;
    
    public PGTimeTz(long time, int nanoSeconds, int offSetHour, int offSetMinute, 
        Calendar calendar)
    {
        super(time, calendar);
        m_nanoSeconds = nanoSeconds;
        this.offSetHour = offSetHour;
        this.offSetMinute = offSetMinute;
    }
    
    public int getNanos()
    {
        return m_nanoSeconds;
    }
    
    /**
     * redefined toString to show time and time zone part
     */
    public String toString()
    {
        StringBuilder builder = new StringBuilder();
        
        // format the time part
        builder.append(getAdjustedTime());
        
        //truncate the nanos part
        if(0 < m_nanoSeconds)
        {
            // Cuts the value to at most six digits, e.g. 123456789 becomes 123456 and is shown as
            // ".123456"; the field itself keeps its value.
            int nanoSeconds = m_nanoSeconds;
            while(999999 < nanoSeconds)
            {
                nanoSeconds = nanoSeconds / 10;
            }
            
            builder.append(".");
            // Zero-padded to six digits.
            builder.append(String.format("%06d", nanoSeconds));
        }
        
        // an hour offset of 25 means no time zone offset is shown
        if (PGDataTypeUtilities.UNINITIALIZED_TIMEZONE != offSetHour) 
        {
            builder.append(offSetHour < 0 ? '-' : '+');
            if(0 != offSetHour)
            {
                // Hours are zero-padded to two digits, and minutes are added only when nonzero, so
                // 5 and 30 give "+05:30" while -8 and 0 give "-08".
                builder.append(String.format("%02d", Math.abs(offSetHour)));
            }
            else
            {
                builder.append("00");
            }

            if(0 != offSetMinute) 
            {
                builder.append(":");
                builder.append(String.format("%02d", Math.abs(offSetMinute)));
            }
        }
        
        return builder.toString();
    }
}
