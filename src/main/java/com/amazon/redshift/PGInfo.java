/*
 * Constants shared by the driver: subprotocol names, the open-source driver class name, a
 * component name and two SQL queries over INFORMATION_SCHEMA views. The connection property query
 * fetches supported_value from SQL_SIZING for a fixed set of sizing ids, one row per id that the
 * server defines. The product property query fetches character_value from SQL_IMPLEMENTATION_INFO
 * for ids 17 and 18 together with version(). Nothing here holds state; all members are static
 * final.
 */
package com.amazon.redshift;

public class PGInfo 
{
    public static final int PG_ERROR = 101;    
    
    /**
     * Holds two names; PG_OPENSOURCE_SUBPROTOCOL repeats the first entry as its own constant.
     */
    public static final String[] PG_SUBPROTOCOL_NAMES = {"postgresql", "redshift"};
    
    public static final String PG_OPENSOURCE_SUBPROTOCOL = "postgresql";
    
    public static final String PG_OPENSOURCE_CLASSPATH = "org.postgresql.Driver";
    
    public static final String PG_COMPONENT_NAME = "PostgreSQLJDBCDriver";

    public static final String PG_CATALOG = "";
    
    /*
     * For Connection Property Query, SQL_SIZING value may return
     * something different from 4.0.
     * 
     * 30 ASCII
     * 31 CATALOG_NAME_CHARS
     * 10005 COLUMN_ALIAS_MAX
     * 32 COLUMN_NAME_CHARS
     * 34 CONVERT_FUNCTIONS
     * 35 CORRELATION_NAME_CHARS
     * 
     * Note:   NUMERIC_FUNCTIONS, STRING_FUNCTIONS, SYSTEM_FUNCTIONS, 
     *         TIMEDATE_FUNCTIONS would have "value" as its implementation 
     */
    public static final String PG_CONNECTION_PROPERTY_QUERY = 
        "SELECT supported_value"                                           //SQL_SIZING
        +" FROM INFORMATION_SCHEMA.SQL_SIZING"
        +" WHERE sizing_id = 34"                                            //CONVERT_FUNCTIONS
        +" or sizing_id = 30"                                             //ASCII
        +" or sizing_id = 31"                                             //CATALOG_NAME_CHARS
        +" or sizing_id = 10005"                                          //COLUMN_ALIAS_MAX
        +" or sizing_id = 32"                                             //COLUMN_NAME_CHARS
        +" or sizing_id = 35"                                             //CORRELATION_NAME_CHARS
        +" or sizing_id = 107"                                            //NUMERIC_FUNCTIONS
        +" or sizing_id = 97"                                             //STRING_FUNCTIONS
        +" or sizing_id = 99"                                             //SYSTEM_FUNCTIONS
        +" or sizing_id = 100"                                            //TIMEDATE_FUNCTIONS
        +" or sizing_id = 101";                                           //SYSTEM_USER;
        
    /**
     * The ids are compared as quoted strings. version() is evaluated in the same query, so each of
     * the up to two rows carries the same version text next to its character_value.
     */
    public static final String PG_PRODUCT_PROPERTY_QUERY = 
        "SELECT character_value," 
        +" version()"
        +" FROM INFORMATION_SCHEMA.SQL_IMPLEMENTATION_INFO"
        +" WHERE implementation_info_id = '17'"                             //DBMS_NAME
        +" or implementation_info_id = '18'";                               //DBMS_VERSION
    
}
