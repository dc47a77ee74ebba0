/*
 * Serves a fixed, in-memory table of type-info rows through the IMetadataSource cursor interface.
 * The constructor fills m_dataTypes once; callers then call moveToNextRow to land on a row and
 * getMetadata once per column tag, which reads the TypeInfo at m_currentIndex and writes one value
 * into the caller's DataWrapper. Where a column does not apply to a type's category, getMetadata
 * writes SQL NULL instead of the stored field. m_isFetching and m_currentIndex are the shared
 * cursor state; getMetadata indexes the list directly, so it is only valid after a moveToNextRow
 * that returned true.
 */
package com.amazon.redshift.dataengine.metadata;

import com.amazon.dsi.dataengine.interfaces.IMetadataSource;
import com.amazon.dsi.dataengine.utilities.DSITypeUtilities;
import com.amazon.dsi.dataengine.utilities.DataWrapper;
import com.amazon.dsi.dataengine.utilities.MetadataSourceColumnTag;
import com.amazon.dsi.dataengine.utilities.Nullable;
import com.amazon.dsi.dataengine.utilities.Searchable;
import com.amazon.dsi.dataengine.utilities.TypeUtilities;
import com.amazon.redshift.client.PGConstants;
import com.amazon.redshift.core.PGJDBCDriver;
import com.amazon.redshift.exceptions.PGJDBCMessageKey;
import com.amazon.support.ILogger;
import com.amazon.support.LogUtilities;
import com.amazon.support.exceptions.ErrorException;

import java.sql.Types;
import java.util.ArrayList;

/**
 * This class constructs all the metatadata based on pgjdbc hardcoded values.
 */
public class PGJDBCTypeInfoMetadataSource implements IMetadataSource, PGConstants
{
    /**
     * False until the first moveToNextRow, and again after closeCursor; tells moveToNextRow
     * whether to restart at row 0 or advance.
     */
    private boolean         m_isFetching;
    /**
     * Index of the current row in m_dataTypes; the next moveToNextRow can push it one past the
     * last row.
     */
    private int             m_currentIndex;
    /**
     * Rows in the order initializeDataTypes adds them, which is the order callers see them.
     */
    ArrayList<TypeInfo>     m_dataTypes;
    private ILogger m_logger;

    
    /**
     * Constructs the metadata based on pgjdbc hardcoded values.
     * @param log - The context logger.
     */
    public PGJDBCTypeInfoMetadataSource(ILogger log)
    {
        m_isFetching = false;
        m_currentIndex = 0;

        LogUtilities.logFunctionEntrance(log, log);
        m_dataTypes = new ArrayList<TypeInfo>();
        m_logger = log;
        // Fills every row up front, so no cursor call ever adds or changes a row.
        initializeDataTypes();
    }
    
    @Override
    public void close()
    {
        LogUtilities.logFunctionEntrance(m_logger);
        // Any ErrorException from closeCursor is swallowed, so close itself never throws.
        try
        {
            closeCursor();
        }
        catch (ErrorException exception)
        {
            //Ignore it.
        }
    }

    @Override
    public void closeCursor() throws ErrorException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        // m_currentIndex is left as is; clearing the flag makes the next moveToNextRow reset it to
        // 0, so the rows can be read again from the start.
        m_isFetching = false;
    }

    @Override
    public boolean getMetadata(
            MetadataSourceColumnTag tag, 
            long offsetInElement,
            long lengthInBytes, 
            DataWrapper dataWrapper) throws ErrorException
    {
        // Only the string tags set this, from outputVarCharStringData, which writes the requested
        // slice of the string; every other tag returns false.
        boolean hasSubData = false;
        LogUtilities.logFunctionEntrance(m_logger, tag, offsetInElement, lengthInBytes);

        switch(tag)
        {
            case DATA_TYPE_NAME:
                hasSubData = DSITypeUtilities.outputVarCharStringData(m_dataTypes.get(m_currentIndex).m_typeName, 
                        dataWrapper, offsetInElement, lengthInBytes);
                break;
            case DATA_TYPE:
                dataWrapper.setSmallInt(m_dataTypes.get(m_currentIndex).m_sqlType);
                break;
            case COLUMN_SIZE:
                dataWrapper.setInteger(m_dataTypes.get(m_currentIndex).m_columnSize);
                break;
            case LITERAL_PREFIX:
                hasSubData = DSITypeUtilities.outputVarCharStringData(m_dataTypes.get(m_currentIndex).m_literalPrefix, 
                        dataWrapper, offsetInElement, lengthInBytes);
                break;
            case LITERAL_SUFFIX:
                hasSubData = DSITypeUtilities.outputVarCharStringData(m_dataTypes.get(m_currentIndex).m_literalSuffix, 
                        dataWrapper, offsetInElement, lengthInBytes);
                break;
            case CREATE_PARAM:
                hasSubData = DSITypeUtilities.outputVarCharStringData(m_dataTypes.get(m_currentIndex).m_createParams, 
                        dataWrapper, 
                        offsetInElement, 
                        lengthInBytes);
                break;
            case NULLABLE:
                // Writes the enum's ordinal, so the value depends on the declaration order of
                // Nullable; every row keeps the NULLABLE default.
                dataWrapper.setSmallInt(m_dataTypes.get(m_currentIndex).m_nullable.ordinal());
                break;
            case CASE_SENSITIVE:
                if (m_dataTypes.get(m_currentIndex).m_caseSensitive)
                {    
                    dataWrapper.setSmallInt(1);
                }
                else
                {    
                    dataWrapper.setSmallInt(0);
                }
                break;
            case SEARCHABLE:
                // Also an ordinal, so reordering Searchable would change the reported codes.
                dataWrapper.setSmallInt(m_dataTypes.get(m_currentIndex).m_searchable.ordinal());
                break;
            case UNSIGNED_ATTRIBUTE:
                TypeInfo typeInfo = m_dataTypes.get(m_currentIndex);
                // The unsigned flag only applies to numeric and date-time types; for example
                // timestamp gives 1, int4 gives 0, and varchar gets NULL.
                if(TypeUtilities.isApproximateNumericType(typeInfo.m_sqlType) || 
                        TypeUtilities.isExactNumericType(typeInfo.m_sqlType)  ||
                        TypeUtilities.isIntegerType(typeInfo.m_sqlType) ||
                        TypeUtilities.isDateTimeType(typeInfo.m_sqlType)
                    )
                {   
                    if(m_dataTypes.get(m_currentIndex).m_unsignedAttr)
                    {
                        dataWrapper.setSmallInt(1);
                    } 
                    else
                    {        
                        dataWrapper.setSmallInt(0);
                    }
                }
                else
                {    
                    dataWrapper.setNull(Types.SMALLINT);    
                }
                break;
            case FIXED_PREC_SCALE:
                // No row changes the constructor default, so this is 0 for every type.
                dataWrapper.setSmallInt(m_dataTypes.get(m_currentIndex).m_fixedPrecScale);
                break;
            case AUTO_UNIQUE:
                TypeInfo typeInfoAutoUnique = m_dataTypes.get(m_currentIndex);
                if(TypeUtilities.isApproximateNumericType(typeInfoAutoUnique.m_sqlType) || 
                        TypeUtilities.isExactNumericType(typeInfoAutoUnique.m_sqlType)  ||
                        TypeUtilities.isIntegerType(typeInfoAutoUnique.m_sqlType))
                {
                    // -1 is the "not set" sentinel from the TypeInfo constructor and becomes NULL;
                    // no row sets another value, so numeric types also report NULL here.
                    if(-1 == m_dataTypes.get(m_currentIndex).m_autoUnique)
                    {    
                        dataWrapper.setNull(Types.SMALLINT);    
                    }
                    else
                    {    
                        dataWrapper.setSmallInt(m_dataTypes.get(m_currentIndex).m_autoUnique);
                    }    
                }
                else
                {    
                    dataWrapper.setNull(Types.SMALLINT);    
                }    
                break;
            case LOCAL_TYPE_NAME:
                // The local type name reuses the same type name as DATA_TYPE_NAME.
                hasSubData = DSITypeUtilities.outputVarCharStringData(m_dataTypes.get(m_currentIndex).m_typeName, 
                        dataWrapper, offsetInElement, lengthInBytes);
                break;
            case MINIMUM_SCALE:
                TypeInfo typeInfoMinScale = m_dataTypes.get(m_currentIndex);
                // Scale applies to exact numerics, integers, TIME, TIMESTAMP and BIT; other types,
                // date and float8 among them, get NULL. For example numeric gives 0 and timestamp
                // the default 0.
                if(TypeUtilities.isExactNumericType(typeInfoMinScale.m_sqlType) || 
                    TypeUtilities.isIntegerType(typeInfoMinScale.m_sqlType) ||
                    Types.TIME == typeInfoMinScale.m_sqlType ||
                    Types.TIMESTAMP == typeInfoMinScale.m_sqlType ||
                    Types.BIT == typeInfoMinScale.m_sqlType) 
                { 
                    dataWrapper.setSmallInt(m_dataTypes.get(m_currentIndex).m_minScale);
                } 
                else
                {
                    dataWrapper.setNull(Types.SMALLINT);
                }
                break;
            case MAXIMUM_SCALE:
                TypeInfo typeInfoMaxScale = m_dataTypes.get(m_currentIndex);
                // Same type test as the minimum scale, so for example numeric gives 38, timestamp
                // and timetz give 6, int4 gives 0, and date gets NULL.
                if(TypeUtilities.isExactNumericType(typeInfoMaxScale.m_sqlType) || 
                    TypeUtilities.isIntegerType(typeInfoMaxScale.m_sqlType) || 
                    Types.TIME == typeInfoMaxScale.m_sqlType ||
                    Types.TIMESTAMP == typeInfoMaxScale.m_sqlType ||
                    Types.BIT == typeInfoMaxScale.m_sqlType) 
                {
                    dataWrapper.setSmallInt(m_dataTypes.get(m_currentIndex).m_maxScale);
                }
                else
                {    
                    dataWrapper.setNull(Types.SMALLINT);
                }
                break;
            case SQL_DATA_TYPE:
                // Converts the concise SQL type into its verbose form through TypeUtilities.
                dataWrapper.setSmallInt(TypeUtilities.getVerboseTypeFromConciseType(m_dataTypes.get(m_currentIndex).m_sqlType));
                break;
            case SQL_DATETIME_SUB:
                short intervalCode = TypeUtilities.getIntervalCodeFromConciseType(m_dataTypes.get(m_currentIndex).m_sqlType);
                // A code of 0 from getIntervalCodeFromConciseType means the type has no date-time
                // subcode, and that is reported as NULL.
                if(0 == intervalCode)
                {
                    dataWrapper.setNull(Types.SMALLINT);
                } 
                else
                {
                    dataWrapper.setSmallInt(intervalCode);
                }
                break;
            case NUM_PREC_RADIX:
                TypeInfo typeInfoRadix = m_dataTypes.get(m_currentIndex);
                // float4 and float8 report radix 2; numeric, integer and date-time types report
                // 10; string and binary types get NULL.
                if(TypeUtilities.isApproximateNumericType(typeInfoRadix.m_sqlType)) 
                {
                    dataWrapper.setInteger(2L);
                }
                else if(TypeUtilities.isExactNumericType(typeInfoRadix.m_sqlType)  ||
                        TypeUtilities.isIntegerType(typeInfoRadix.m_sqlType) ||
                        TypeUtilities.isDateTimeType(typeInfoRadix.m_sqlType)
                    )
                {
                    dataWrapper.setInteger(10L);
                }
                else
                {    
                    dataWrapper.setNull(Types.INTEGER);
                }
                break;
            case INTERVAL_PRECISION:
                // No row describes an interval type, so this is NULL for every row.
                dataWrapper.setNull(Types.SMALLINT);
                break;
            case USER_DATA_TYPE:
                dataWrapper.setSmallInt(0);
                break;
            default:
                // An unhandled tag throws, with the tag name as the message argument.
                throw PGJDBCDriver.s_PostgreSQLMessages.createGeneralException(
                        PGJDBCMessageKey.METADATA_COLUMN_NOT_FOUND.name(), new String[] { tag.toString() });
        }

        return hasSubData;
    }

    @Override
    public boolean hasMoreRows() throws ErrorException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        // Answers whether a row exists after the current one; with the 19 rows added here, index
        // 17 gives true and index 18 gives false. Before the first moveToNextRow the index is 0,
        // so it also gives true.
        return m_currentIndex + 1 < m_dataTypes.size();
    }

    @Override
    public boolean moveToNextRow()
    {
        LogUtilities.logFunctionEntrance(m_logger);
        // The first call after construction or closeCursor lands on row 0 rather than 1; later
        // calls advance by one.
        if (m_isFetching) m_currentIndex++;
        else
        {
            m_isFetching = true;
            m_currentIndex = 0;
        }
        
        // Returns false once the index reaches the row count, e.g. index 19 of 19; a further call
        // keeps incrementing and stays false.
        return m_currentIndex < m_dataTypes.size(); 
    }

    private void initializeDataTypes()
    {
        LogUtilities.logFunctionEntrance(m_logger);
        // Each block builds one row with the constructor defaults, then overrides only the fields
        // that differ for that type.
        TypeInfo info = new TypeInfo(Types.CHAR, "char", 255);
        info.m_literalPrefix = "'";
        info.m_literalSuffix = "'";
        info.m_createParams = "LENGTH";
        info.m_caseSensitive = true;
        m_dataTypes.add(info);

        info = new TypeInfo(Types.VARCHAR, "varchar", 510);
        info.m_literalPrefix = "'";
        info.m_literalSuffix = "'";
        info.m_createParams = "max length";
        info.m_caseSensitive = true;
        m_dataTypes.add(info);

        info = new TypeInfo(Types.LONGVARCHAR, "LONGVARCHAR", 65500);
        info.m_literalPrefix = "'";
        info.m_literalSuffix = "'";
        info.m_createParams = "LENGTH";
        info.m_caseSensitive = true;
        m_dataTypes.add(info);

        info = new TypeInfo(Types.VARBINARY, "VARBINARY", 32767);
        info.m_literalPrefix = "0x";
        info.m_createParams = "max length";
        info.m_searchable = Searchable.PREDICATE_NONE;
        m_dataTypes.add(info);

        // bytea and geometry below share Types.LONGVARBINARY, so callers can only tell them apart
        // by type name.
        info = new TypeInfo(Types.LONGVARBINARY, "bytea", 2147483000);
        info.m_literalPrefix = "0x";
        info.m_createParams = "LENGTH";
        info.m_searchable = Searchable.PREDICATE_NONE;
        m_dataTypes.add(info);

        // geometry reports a column size of 0, quotes its literals with apostrophes unlike bytea,
        // and is not searchable.
        info = new TypeInfo(Types.LONGVARBINARY, "geometry", 0);
        info.m_literalPrefix = "'";
        info.m_literalSuffix = "'";
        info.m_searchable = Searchable.PREDICATE_NONE;
        m_dataTypes.add(info);


        info = new TypeInfo(Types.BIT, "bit", 1); 
        info.m_searchable = Searchable.PREDICATE_BASIC;
        m_dataTypes.add(info);

        // The only row with a non-zero maximum scale above 6, which MAXIMUM_SCALE reports because
        // numeric is an exact numeric type.
        info = new TypeInfo(Types.NUMERIC, "numeric", 38);
        info.m_createParams = "precision,scale";
        info.m_searchable = Searchable.PREDICATE_BASIC;
        info.m_unsignedAttr = false;
        info.m_minScale = 0;
        info.m_maxScale = 38 ;
        m_dataTypes.add(info);
        
        info = new TypeInfo(Types.DOUBLE, "float8", 15);
        info.m_searchable = Searchable.PREDICATE_BASIC;
        info.m_unsignedAttr = false;
        m_dataTypes.add(info);

        info = new TypeInfo(Types.REAL, "float4", 7);
        info.m_searchable = Searchable.PREDICATE_BASIC;
        info.m_unsignedAttr = false;
        m_dataTypes.add(info);

        info = new TypeInfo(Types.TINYINT, "TINYINT", 3);
        info.m_searchable = Searchable.PREDICATE_BASIC;
        info.m_unsignedAttr = false;
        m_dataTypes.add(info);

        info = new TypeInfo(Types.SMALLINT, "int2", 5);
        info.m_searchable = Searchable.PREDICATE_BASIC;
        info.m_unsignedAttr = false;
        m_dataTypes.add(info);

        info = new TypeInfo(Types.INTEGER, "int4", 10);
        info.m_searchable = Searchable.PREDICATE_BASIC;
        info.m_unsignedAttr = false;
        m_dataTypes.add(info);

        // Sizes 29 and 35 for the two TIMESTAMP rows, and 13 for date below, match the display
        // sizes PGColumnMetadata returns for those types.
        info = new TypeInfo(Types.TIMESTAMP, "timestamp", 29);
        info.m_unsignedAttr = true;
        info.m_literalPrefix = "'";
        info.m_literalSuffix = "'";
        info.m_maxScale = 6;
        m_dataTypes.add(info);

        info = new TypeInfo(Types.TIMESTAMP, "timestamptz", 35);
        info.m_unsignedAttr = true;
        info.m_literalPrefix = "'";
        info.m_literalSuffix = "'";
        info.m_maxScale = 6;
        m_dataTypes.add(info);

        info = new TypeInfo(Types.DATE, "date", 13);
        info.m_literalPrefix = "'";
        info.m_literalSuffix = "'";
        m_dataTypes.add(info);

        info = new TypeInfo(Types.TIME, "time", 15);
        info.m_literalPrefix = "'";
        info.m_literalSuffix = "'";
        info.m_maxScale = 6;
        m_dataTypes.add(info);

        // timetz shares Types.TIME with time, so the scale and radix rules above treat both the
        // same way.
        info = new TypeInfo(Types.TIME, "timetz", 21);
        info.m_literalPrefix = "'";
        info.m_literalSuffix = "'";
        info.m_maxScale = 6;
        m_dataTypes.add(info);

        // super is reported as another LONGVARCHAR row, with its own column size and case
        // sensitivity.
        info = new TypeInfo(Types.LONGVARCHAR, "super", 4194304);
        info.m_literalPrefix = "'";
        info.m_literalSuffix = "'";
        info.m_caseSensitive = true;
        m_dataTypes.add(info);
    }

    /**
     * Mutable row record; fields are public and the builder sets them directly after construction
     * instead of through setters.
     */
    private static class TypeInfo
    {
        public int m_columnSize;
        public String m_literalPrefix;
        public String m_literalSuffix;
        public String m_createParams;
        public Nullable m_nullable;
        public boolean m_caseSensitive;
        public boolean m_unsignedAttr;
        public short m_fixedPrecScale;
        public short m_autoUnique;
        public String m_typeName;
        public int m_sqlType;
        public Searchable m_searchable;
        public short m_minScale;
        public short m_maxScale;

        /**
         * Defaults every row to nullable, case-insensitive, fully searchable and unsigned, with -1
         * as the AUTO_UNIQUE sentinel that getMetadata turns into NULL, and min and max scale 0.
         */
        public TypeInfo(int dataType, String typeName, int columnSize)
        {
            m_sqlType = dataType;
            m_typeName = typeName;
            m_columnSize = columnSize;
            m_literalPrefix = null;
            m_literalSuffix = null;
            m_createParams = null;
            m_nullable = Nullable.NULLABLE;
            m_caseSensitive = false;
            m_searchable = Searchable.SEARCHABLE;
            m_unsignedAttr = true;
            m_fixedPrecScale = 0;
            m_autoUnique = -1;
            m_minScale = 0;
            m_maxScale = 0;
        }
    }
}
