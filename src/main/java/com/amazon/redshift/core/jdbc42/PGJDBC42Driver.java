/*
 * Driver base that accepts a URL sub-protocol only when it appears in PG_SUBPROTOCOL_NAMES, and
 * builds its JDBC objects through PGJDBC42ObjectFactory; sub-name parsing always declines.
 */
package com.amazon.redshift.core.jdbc42;

import com.amazon.jdbc.common.JDBCObjectFactory;
import com.amazon.jdbc.jdbc42.JDBC42AbstractDriver;
import com.amazon.redshift.PGInfo;

import java.util.Properties;

/**
 * JDBC42Driver object used for creating connections in any way for JDBC 4.2 API.
 */
public abstract class PGJDBC42Driver extends JDBC42AbstractDriver
{
    protected boolean m_isUsingOpenSourceSubProtocol = false;
    
    @Override
    protected boolean acceptsSubProtocol(final String subProtocol)
    {
  	    String[] subProtocols = getSubProtocols();
		  
	    if (null == subProtocols)
		    return false;
		  
    	boolean foundSubProtocol = false;
    	int subProtocolsIdx = 0;
  	    
    	// The flag is set for every candidate, accepted or not, so it reflects the last
    	// sub-protocol checked. Unlike the data source, "postgresql" is accepted here only if the
    	// list contains it.
    	m_isUsingOpenSourceSubProtocol = subProtocol.equals("postgresql");
    	
        // Linear, case-sensitive scan that stops at the first exact match.
        while (false == foundSubProtocol && subProtocolsIdx < subProtocols.length)
        	foundSubProtocol = subProtocol.equals(subProtocols[subProtocolsIdx++]);
        
        return foundSubProtocol;
    }

    @Override
    protected boolean parseSubName(final String name, final Properties properties)
    {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected JDBCObjectFactory createJDBCObjectFactory()
    {
        return new PGJDBC42ObjectFactory();
    }

    private String[] getSubProtocols()  {
      return PGInfo.PG_SUBPROTOCOL_NAMES;
    }
    
    @Override
    public String getSubProtocol()
    {
    	return null;
    }
}
