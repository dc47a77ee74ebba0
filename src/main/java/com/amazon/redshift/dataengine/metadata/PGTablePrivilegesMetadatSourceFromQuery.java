package com.amazon.redshift.dataengine.metadata;

import com.amazon.dsi.core.impl.DSIDriver;
import com.amazon.dsi.dataengine.interfaces.IMetadataSource;
import com.amazon.dsi.dataengine.utilities.DataWrapper;
import com.amazon.dsi.dataengine.utilities.MetadataSourceColumnTag;
import com.amazon.dsi.utilities.DSIMessageKey;
import com.amazon.redshift.client.PGMessagingContext;
import com.amazon.redshift.core.PGArray;
import com.amazon.redshift.core.PGJDBCDriver;
import com.amazon.redshift.dataengine.PGResultSet;
import com.amazon.redshift.exceptions.PGJDBCMessageKey;
import com.amazon.support.ILogger;
import com.amazon.support.LogUtilities;
import com.amazon.support.exceptions.ErrorException;
import com.amazon.support.exceptions.ExceptionType;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * Metadata source for table privileges, built from a query result.
 * 
 * CATALOG_NAME STRING {CatalogName}
 * SCHEMA_NAME STRING {SchemaName}
 * TABLE_NAME STRING {TableName} NOT NULL
 * GRANTOR STRING {Grantor}
 * GRANTEE STRING {Grantee} NOT NULL
 * PRIVILEGE STRING {Privilege} NOT NULL
 * ISGRANTABLE STRING {IsGrantable}
 */
public class PGTablePrivilegesMetadatSourceFromQuery extends PGResultSet implements IMetadataSource
{
    
    /**
     * Rebuilt for every underlying row; each entry becomes one or more output rows, one per
     * privilege of that grantee.
     */
    private List<GranteePrivileges> m_tablePrivileges;
    /**
     *  Current Grantee or null if it is the first row.
     */
    private GranteePrivileges m_currentGrantee;
    /**
     * Current grantee index
     */
    private int m_granteeIndex;
    /**
     * Global number of Grantees
     */
    private int m_granteesNumber = 1;
    /**
     * Current Privilege index
     */
    private int m_privilegeIndex;
    /**
     * Global number of privileges
     */
    private int m_privilegesNumber = 1;
    
    /**
     * Constructs the metadata source for the given messaging context.
     * @param ctx
     * @param log
     */
    public PGTablePrivilegesMetadatSourceFromQuery(PGMessagingContext ctx, ILogger log)
    {
        super(ctx, log);
    }

    /*
     * Retrieve metadata value depending on the column tag
     */
    @Override
    public boolean getMetadata(MetadataSourceColumnTag tag, long offset, long maxLength, DataWrapper data)
            throws ErrorException
    {
        LogUtilities.logFunctionEntrance(m_log, tag, offset, maxLength);
        switch (tag)
        {
            case CATALOG_NAME:
            {
                // Columns 0 to 2 of the underlying query supply catalog, schema and table
                // directly; every tag returns false.
                return super.getData(0, offset, maxLength, data);
            }
            case SCHEMA_NAME:
            {
                return super.getData(1, offset, maxLength, data);
            }
            case TABLE_NAME:
            {
                return super.getData(2, offset, maxLength, data);
            }
            case GRANTOR:
            {
                if( null != m_currentGrantee ) 
                {
                    data.setVarChar(m_currentGrantee.m_grantor);
                }
                else
                {
                    // Placeholder values are only returned before any row has been read, when
                    // there is no current grantee.
                    data.setVarChar("toto");
                }
                return false;
            }
            case GRANTEE:
            {
                if( null != m_currentGrantee ) 
                {
                    data.setVarChar(m_currentGrantee.m_grantee);
                }
                else
                {
                    data.setVarChar("tutu");
                }
                return false;
            }
            case PRIVILEGE:
            {
                if( null != m_currentGrantee ) 
                {
                    data.setVarChar(m_currentGrantee.m_privileges.get(m_privilegeIndex));
                }
                else
                {
                    data.setVarChar("pouet");
                }
                return false;
            }
            case ISGRANTABLE:
            {
                data.setNull(Types.VARCHAR);
                return false;
            }
            default:
            {
                throw DSIDriver.s_DSIMessages.createGeneralException(DSIMessageKey.INVALID_COLNUM.name(),
                        new String[] { tag.toString() }, ExceptionType.DEFAULT);
            }
        }
    }
    
    @Override
    public boolean moveToNextRow() throws ErrorException
    {
        boolean ret = false;
        try
        {
            // Three cases: the last privilege of the last grantee advances the query row,
            // otherwise the next privilege, otherwise the next grantee.
            if( m_granteeIndex == m_granteesNumber - 1
             && m_privilegeIndex == m_privilegesNumber - 1 )
            {
                // Initialize privilege and grantee indexes
                m_privilegeIndex = 0;
                m_privilegesNumber = 1;
                m_granteeIndex = 0;
                m_granteesNumber =  1;
    
                // Indexes are reset before this call, so when the query is exhausted the state
                // still reads as "last of last" and later calls keep returning false.
                ret = super.moveToNextRow();
                if( true == ret)
                {
                    // Get PGArray of grantee privileges
                    DataWrapper data = new DataWrapper();
                    // Column 4 holds the ACL array; a negative maxLength asks for the whole value.
                    super.getData(4 , 0 , -1 , data);
                    PGArray pgArray = (PGArray) data.getArray();
                    
                    // Define a string representing grantee privileges
                    String aclString;
                    m_tablePrivileges = new ArrayList<GranteePrivileges>();
                    if( null != pgArray )
                    {
                        aclString = pgArray.getStringRepresentation();
                        // Drops the enclosing braces of the array text, e.g. "{a=rw/b,=r/b}"
                        // becomes "a=rw/b,=r/b".
                        aclString = aclString.substring(1, aclString.length()-1);
    
                        // Each entry has the form grantee=privileges/grantor; an empty array "{}"
                        // has no entry.
                        String[] entries = aclString.isEmpty() ? new String[0] : aclString.split(",");
                        for (String entry : entries)
                        {
                            // For "a=rw/b" the grantee is "a", the privileges "rw" and the grantor
                            // "b"; an entry with no '=' or '/' throws, and moveToNextRow reports
                            // the error.
                            String grantee = entry.substring(0, entry.indexOf("="));
                            String grantor = entry.substring(entry.indexOf("/") + 1, entry.length());
                            String privileges = entry.substring(entry.indexOf("=") + 1, entry.indexOf("/"));
    
                            GranteePrivileges grantPrivileges = new GranteePrivileges(grantee, grantor, privileges);
                            m_tablePrivileges.add(grantPrivileges);
                        }
                    }
                    else
                    {
                        DataWrapper data2 = new DataWrapper();
                        // If none was returned, let's retrieve the table owner as grantee and grantor
                        super.getData(3 , 0 , -1 , data2);
                        String owner = data2.getVarChar();
                        GranteePrivileges grantPrivileges = new GranteePrivileges(owner);
                        m_tablePrivileges.add(grantPrivileges);
                    }
    
                    // A table whose access list grants nothing has no rows: the next table
                    // follows, the indexes still reading "last of last".
                    if (m_tablePrivileges.isEmpty())
                    {
                        return moveToNextRow();
                    }
                    m_granteesNumber = m_tablePrivileges.size();
                    // Not empty here, and each entry has at least one privilege, so get(0) and
                    // the "size - 1" checks stay valid.
                    m_currentGrantee = m_tablePrivileges.get(m_granteeIndex);
                    m_privilegesNumber = m_currentGrantee.m_privileges.size();
                    ret = true;
                }
            }
            else if( m_privilegeIndex != m_privilegesNumber - 1 )
            {
                // next privilege
                m_privilegeIndex = m_privilegeIndex + 1;
                ret = true;
            }
            else
            {
                // next grantee
                m_granteeIndex = m_granteeIndex + 1;
                m_currentGrantee = m_tablePrivileges.get(m_granteeIndex);
                m_privilegeIndex = 0;
                m_privilegesNumber = m_currentGrantee.m_privileges.size();
                ret = true;
            }
        }
        catch(ErrorException e)
        {
            throw e;
        }
        catch(Exception e)
        {
            // A malformed access list entry is reported, not taken for the end of the rows.
            throw PGJDBCDriver.s_PostgreSQLMessages.createGeneralException(
                    PGJDBCMessageKey.PG_CATALOG_FUNCTION_ERR, String.valueOf(e.getMessage()), e);
        }
        return ret;
    }
    
    /**
     * Grantee with set of privileges and grantor
     */
    private class GranteePrivileges
    {
        private static final String UNSET_GRANTEE = "PUBLIC";
        private static final String UNKNOWN = "UNKNOWN";

        public List<String> m_privileges;
        public String m_grantee;
        public String m_grantor;
        
        private GranteePrivileges(String grantee, String grantor, String privileges)
        {
            m_grantee = grantee;
            if( 0 == grantee.length() )
            {
                // An ACL entry with nothing before '=' is reported with the grantee PUBLIC.
                m_grantee = UNSET_GRANTEE;
            }
            m_grantor = grantor;

            m_privileges = new ArrayList<String>();
            char[] tokens = privileges.toCharArray();
            for(char c : tokens)
            {
                // Letters with no matching Privilege, such as grant-option markers, are skipped.
                Privilege privilege = Privilege.getPrivilegeFromId(c);
                if( null != privilege )
                {
                    m_privileges.add( privilege.toString() );
                }
            }

            // UNKNOWN stands only for letters that name no Privilege, so the list is never empty
            if( m_privileges.isEmpty() )
            {
                m_privileges.add( UNKNOWN );
            }
        }
        private GranteePrivileges(String owner)
        {
            m_grantee = owner;
            m_grantor = m_grantee;
            
            m_privileges = new ArrayList<String>();
            
            // Owner rows list every Privilege value in declaration order, without UNKNOWN.
            for(Privilege privileges : Privilege.values())
            {
                m_privileges.add( privileges.toString() );
            }
        }
    }
    
    /**
     * PostgreSQL privileges as defined as name and identifier
     */
    private enum Privilege
    {
        SELECT('r'),
        UPDATE('w'),
        INSERT('a'),
        DELETE('d'),
        RULE('R'),
        REFERENCES('x'),
        TRIGGER('t');
        
        private char m_id;
        
        private Privilege(char id)
        {
            m_id = id;
        }
        
        public static Privilege getPrivilegeFromId(char id)
        {
            // Linear scan over seven values; ids are case-sensitive, so 'r' is SELECT and 'R' is
            // RULE.
            for(Privilege pg : Privilege.values())
            {
                if( id == pg.m_id )
                {
                    return pg;
                }
            }
            return null;
        }
    }
}
