package com.amazon.dsi.ext.aetree;

/**
 * Represents a relational expr which is a table spec. Base class for operations
 * like Table, etc.
 */
@SuppressWarnings("serial") // Class not intended to be serializable.
public class AENamedRelationalExpr extends AERelationalExpr
{
    /**
     * The catalog name from the underlying C++ object.
     */
    private String m_catalogName = null;
    
    /**
     * The schema name from the underlying C++ object.
     */
    private String m_schemaName = null;
    
    /**
     * The table name from the underlying C++ object.
     */
    private String m_tableName = null;

    /**
     * Used when a native method needs to be implemented to return a reference 
     * to an object created in jni.cpp.
     */
    public static void init()
    {        
    }
    
    /**
     * Main constructor. 
     * Creates an AENamedRelationalExpr by wrapping a C++ AENamedRelationalExpr 
     * pointer.
     * 
     * @param objRef A pointer to the AENamedRelationalExpr.
     * @param type The AENodeType of the AENode.
     */
    public AENamedRelationalExpr(long objRef, AENodeType type)
    {
        // The type is supplied by the caller, so subclasses such as AEDummyTable set their own
        // node type.
        super(objRef, type);
    }   
    
    /**
     * Returns true.
     * 
     * @return true.
     */
    @Override
    public boolean isNamed()
    {
        // This is true for this class and every subclass that does not override it again.
        return(true);
    }
    
    /**
     * Gets the catalog name for the table spec.
     * 
     * @return The catalog name for the table spec.
     */
    public String getCatalogName()
    {
        // Each name is fetched from native code on first use and then kept. A null result is not
        // cached, so with assertions disabled it is requested again on the next call.
        if (null == m_catalogName)
        {
            m_catalogName =  getCatalogName(getObjRef());
            assert null != m_catalogName;
        }
        return (m_catalogName);
    }

    /**
     * Gets the schema name for the table spec.
     * 
     * @return The schema name for the table spec.
     */
    public String getSchemaName()
    {
        // The same lazy pattern applies here. The cached field is filled at most once per instance
        // unless it stays null.
        if (null == m_schemaName)
        {
            m_schemaName =  getSchemaName(getObjRef());
            assert null != m_schemaName;
        }
        return (m_schemaName);
    }

    /**
     * Gets the table name for the table spec.
     * 
     * @return The table name for the table spec.
     */
    public String getTableName()
    {
        // The same lazy pattern applies here. The cached field is filled at most once per instance
        // unless it stays null.
        if (null == m_tableName)
        {
            m_tableName =  getTableName(getObjRef());
            assert null != m_tableName;
        }
        return (m_tableName);
    }

    /**
     * Gets the catalog name for the table spec.
     * 
     * @param objRef A pointer to the AENamedRelationalExpr.
     * @return The catalog name for the table spec.
     */
    private final native static String getCatalogName(long objRef);

    /**
     * Gets the schema name for the table spec.
     * 
     * @param objRef A pointer to the AENamedRelationalExpr.
     * @return The schema name for the table spec.
     */
    private final native static String getSchemaName(long objRef);

    /**
     * Gets the table name for the table spec.
     * 
     * @param objRef A pointer to the AENamedRelationalExpr.
     * @return The table name for the table spec.
     */
    private final native static String getTableName(long objRef);
}
