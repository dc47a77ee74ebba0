package com.amazon.jdbc.communications;

/**
 * Utility for incrementing a mutable int
 */
public class SafeCounter {
    public int count;

    /**
     * Increments the count value, wrapping to 0 after Integer.MAX_VALUE.
     * Not synchronized.
     * @return  itself...
     */
    public SafeCounter incCount() {
        // Wraps to 0 instead of overflowing, so incCount never makes count negative.
        if (count < Integer.MAX_VALUE) {
		        count += 1;
        } else {
        	    count = 0;
        }    	
        return this;
    } // end of: incCount()
}
