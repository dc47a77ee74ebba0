/*
 * Data source for JDBC 4.2 that accepts the driver's sub-protocols plus "postgresql". It remembers
 * which kind was accepted so that sub-name parsing can adapt, and adds an optional Language entry
 * to the connection properties. The static block registers the driver class with the shared data
 * source base when the class loads, and JDBC objects come from PGJDBC42ObjectFactory.
 */
package com.amazon.redshift.core.jdbc42;

import com.amazon.jdbc.common.AbstractDataSource;
import com.amazon.jdbc.common.JDBCObjectFactory;
import com.amazon.jdbc.jdbc42.JDBC42AbstractDataSource;
import com.amazon.redshift.PGInfo;
import com.amazon.redshift.common.PGCommonDataSource;
import com.amazon.redshift.core.PGCoreUtils;
import com.amazon.redshift.core.PGJDBCDriver;

import java.util.Arrays;
import java.util.Properties;

/**
 * {@link javax.sql.DataSource} implementation for use with JDBC 4.2.
 */
public class PGJDBC42DataSource extends JDBC42AbstractDataSource
                                 implements PGCommonDataSource
{
    /* Static Block */

    static
    {
        //  Initialize the data source.
        AbstractDataSource.initialize(PGJDBCDriver.class.getName());
    }

    /* Fields */

    /** Language as information to send conn. */
    private  String   m_language                = null;


	/* Whether the accepted sub-protocol was "postgresql". */
    protected boolean m_isUsingOpenSourceSubProtocol = false;
    
    /* Protected Methods */
    @Override
    protected boolean acceptsSubProtocol(String subProtocol)
    {
    	// "postgresql" is accepted even when it is absent from PG_SUBPROTOCOL_NAMES.
    	boolean isUsingOpenSourceSubProtocol =
    	  "postgresql".equals(subProtocol);

    	boolean valid = isUsingOpenSourceSubProtocol
                    || Arrays.asList(PGInfo.PG_SUBPROTOCOL_NAMES)
                             .contains(subProtocol);
    	// The flag changes only on acceptance, so a rejected sub-protocol leaves the previous
    	// value in place for parseSubName.
    	if (valid)
    	  m_isUsingOpenSourceSubProtocol = isUsingOpenSourceSubProtocol;
    	
        return valid;
    }

    
    @Override
    public String getLanguage() {
      return m_language;
    }

    @Override    
    public void setLanguage(String language) {
      m_language = language;
    }

    /** {@inheritDoc} */
    @Override
    protected JDBCObjectFactory createJDBCObjectFactory()
    {
        return new PGJDBC42ObjectFactory();
    }

    /** {@inheritDoc} */
    @Override
    public String getLogLevelString()
    {
        return getLogLevel().name();
    }

    @Override
    protected Properties getProperties()
    {
        Properties properties = super.getProperties();

        // Language is added only when set; Properties rejects a null value, so a null is left out.
        if (null != this.m_language)
          properties.put("Language", this.m_language);

        return properties;
    }
    
    /** {@inheritDoc} */
    @Override
    public String getSubProtocol()
    {
        return null;
    }
    
    @Override
    protected boolean parseSubName(final String name,
            final Properties properties)
    {
        // Parsing depends on the flag left by the last accepted sub-protocol, which is false until
        // one is accepted.
        return PGCoreUtils.parseSubName(name, properties, m_isUsingOpenSourceSubProtocol);
    }
}
