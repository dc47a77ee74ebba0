package com.amazon.redshift.api;

import com.amazon.dsi.core.impl.DSIDriver;
import com.amazon.dsi.dataengine.interfaces.IColumn;
import com.amazon.dsi.dataengine.utilities.ColumnMetadata;
import com.amazon.dsi.dataengine.utilities.DataWrapper;
import com.amazon.dsi.dataengine.utilities.Nullable;
import com.amazon.dsi.dataengine.utilities.ParameterType;
import com.amazon.dsi.dataengine.utilities.TimeTz;
import com.amazon.dsi.dataengine.utilities.TimestampTz;
import com.amazon.dsi.dataengine.utilities.TypeMetadata;
import com.amazon.dsi.dataengine.utilities.Updatable;
import com.amazon.dsi.exceptions.IncorrectTypeException;
import com.amazon.dsi.exceptions.NumericOverflowException;
import com.amazon.dsi.utilities.DSIMessageKey;
import com.amazon.jdbc.utils.DataTypeUtilities;
import com.amazon.redshift.client.PGConstants;
import com.amazon.redshift.client.PGMessagingContext;
import com.amazon.redshift.client.messages.inbound.FieldDescription;
import com.amazon.redshift.core.PGJDBCDriver;
import com.amazon.redshift.dataengine.metadata.PGColumnMetadata;
import com.amazon.redshift.dataengine.metadata.PGParameterMetadata;
import com.amazon.redshift.exceptions.PGJDBCMessageKey;
import com.amazon.support.exceptions.ErrorException;
import com.amazon.support.exceptions.ExceptionType;

import java.io.UnsupportedEncodingException;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Redshift-specific extension of DataTypeUtilities.
 */

public class PGDataTypeUtilities extends DataTypeUtilities implements PGConstants{

    //The value corresponding to this byte is the (+) one.
    private static final byte TRUE_BYTE_VALUE = 0x74;  //lower-case 't';
    /**
     * toBit also reads this digit as true.
     */
    private static final byte ONE_BYTE_VALUE = 0x31;  //digit '1';

    //The value corresponding to this byte is the (-) zero.
    private static final byte ZERO_BYTE_VALUE = 0x30; //digit '0';
    /**
     * toBit also reads this letter as false.
     */
    private static final byte FALSE_BYTE_VALUE = 0x66; //lower-case 'f';

    //UTF-8 lookup, an invalid value specifically for conversion lookup
    private static final int utf8InvalidValue = -1;

    //An error return value for invalid hex values (ASCII 127)
    private static final byte asciiInvalidValue = (byte)0x7F;

    //Constant representing the upper half of an octal binary encoding byte
    private static final int OCTAL_FORMAT_MASK_UPPER = 0xF0;

    //Constant representing the lower half of an octal binary encoding byte
    private static final int OCTAL_FORMAT_MASK_LOWER = 0x0F;

    //Constant representing the one hex format character
    private static final byte HEX_ENCODE_BYTE = 0x78; //lower-case 'x';

    //The escape character for PostgreSQL binary encoding
    private static final byte HEX_BINARY_ESCAPE = 0x5c; //the backslash mark.

    /**
     * ThreadLocal because SimpleDateFormat keeps mutable parse state and must not be shared
     * between threads.
     */
    private static ThreadLocal<SimpleDateFormat> DATE_FORMAT = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("yyyy-MM-dd");
        }
   }; 
   public static ThreadLocal<SimpleDateFormat> TIME_FORMAT = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            // Three fraction digits only, so TIME values are sent with millisecond precision.
            return new SimpleDateFormat("HH:mm:ss.SSS");
        }
    }; 
    
    /**
     * -1 means the length is unknown.
     */
    public static final int DEFAULT_PARAMETER_LENGTH = -1;
    public static ThreadLocal<SimpleDateFormat> TIMESTAMP_FORMAT = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            // No fraction in the pattern. toUTF8ByteArray appends the nanoseconds itself.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        }
    }; 
    // Nanoseconds format only for the timestamp related data types; DecimalFormat is not
    // thread-safe, so each thread gets its own.
    private static final ThreadLocal<NumberFormat> NANOSECONDS_FORMAT =
            ThreadLocal.withInitial(() -> new DecimalFormat("000000000"));
    
    //infinity keyword
    public static final String INFINITY_KEYWORD = "infinity";
    
    public static final String MINUS_INFINITY_KEYWORD = "-infinity";
    
    /**
     * The largest millisecond count Timestamp can hold, paired with INFINITY_KEYWORD.
     */
    public static final Timestamp INFINITY_DATE_VALUE = new Timestamp(Long.MAX_VALUE);
    
    /**
     * The smallest millisecond count, paired with MINUS_INFINITY_KEYWORD.
     */
    public static final Timestamp MINUS_INFINITY_DATE_VALUE = new Timestamp(Long.MIN_VALUE);

    /**
     * Kept outside the -12 to 14 hour range accepted by the parsers, so it can never equal a
     * parsed offset.
     */
    public static final int UNINITIALIZED_TIMEZONE = 25;
    /**
     * Returned by timezoneLookup for a zero offset.
     */
    public static final TimeZone UTCTIME_ZONE = TimeZone.getTimeZone("UTC"); 

    // Default length for columns whose length is not known.
    private static final int CHAR_MAX_LENGTH = 255;

    /**
     * Creates a PG ColumnMetadata from the given column information.
     *
     * @param catalogName
     *            the catalog name
     * @param schemaName
     *            the schema name
     * @param tableName
     *            the table name
     * @param columnName
     *            the column name
     * @param field
     *            the FieldDescription field in the query result
     * @param nullable
     *            a Boolean indicating whether the column is nullable, or null
     *            if it is not known
     * @return the ColumnMetadata instance
     * @throws ErrorException
     *             if the data type is not supported or the column metadata
     *             cannot be initialized
     */
    public static ColumnMetadata createColumn(String catalogName, String schemaName, String tableName, String columnName, FieldDescription field, Boolean nullable) throws ErrorException {

        // oid picks the type. length starts as the size sent by the server, and some cases
        // overwrite it.
        final int oid = field.getDataTypeObjectID();
        int length = field.getDataTypeSize();
        boolean fixedPrecision = false;
        // formatCode is only used by the geometry case, where 1 means binary.
        short formatCode = field.getFormatCode();

        ColumnMetadata column = null;
        try {
            switch (oid) {
            // Primitive Types
            case 16:
                column = new ColumnMetadata(createTypeMetadata(Types.BIT, "bool"));
                break;
            case 17:
                column = new ColumnMetadata(createTypeMetadata(Types.LONGVARBINARY, "bytea"));
                break;
            case 18:
                // OID 18 is a single character
                length = 1;
                column = new ColumnMetadata(createTypeMetadata(Types.CHAR, "char"));
                column.setCaseSensitive(true);
                break;
            case 19:
                // OID 19 is an identifier of 64 ASCII characters
                length = 64;
                column = new ColumnMetadata(createTypeMetadata(Types.VARCHAR, "name"));
                column.setCaseSensitive(true);
                break;
            case 20:
                column = new ColumnMetadata(createTypeMetadata(Types.BIGINT, "int8"));
                break;
            case 21:
                column = new ColumnMetadata(createTypeMetadata(Types.SMALLINT, "int2"));
                break;
            case 22:
                column = new ColumnMetadata(createTypeMetadata(Types.VARCHAR, "int2vector"));
                break;
            case 23:
                column = new ColumnMetadata(createTypeMetadata(Types.INTEGER, "int4"));
                break;
            case 24:
                // OID 24 is a procedure identifier of 255 ASCII characters
                length = 255;
                column = new ColumnMetadata(createTypeMetadata(Types.VARCHAR, "regproc"));
                column.setCaseSensitive(true);
                break;
            case 25:
                column = new ColumnMetadata(createTypeMetadata(Types.VARCHAR, "text"));
                column.setCaseSensitive(true);
                break;
            case 26:
                // OID 26 is an identifier of an object
                fixedPrecision = true;
                // fixedPrecision makes OID 26 skip the size decoding after the switch.
                length = 10;
                column = new ColumnMetadata(createTypeMetadata(Types.BIGINT, "oid"));
                break;
            case 27:
                // OID 27 is an identifier of a tuple
                column = new ColumnMetadata(createTypeMetadata(Types.VARCHAR, "tid"));
                column.setCaseSensitive(true);
                break;
            case 28:
                column = new ColumnMetadata(createTypeMetadata(Types.INTEGER, "xid"));
                break;
            case 700:
                column = new ColumnMetadata(createTypeMetadata(Types.REAL, "float4"));
                break;
            case 701:
                column = new ColumnMetadata(createTypeMetadata(Types.DOUBLE, "float8"));
                break;
            case 702:
                column = new ColumnMetadata(createTypeMetadata(Types.VARCHAR, "abstime"));
                break;
            case 703:
                column = new ColumnMetadata(createTypeMetadata(Types.VARCHAR, "reltime"));
                break;
            case 1186:
                column = new ColumnMetadata(createTypeMetadata(Types.VARCHAR, "interval"));
                break;

            // Array Types
            case 1000: {
                // Array cases build an element column with the element's SQL type and the array
                // field's size, then wrap it in PGArrayColumnMetaData.
                IColumn arrayBaseColumn = createBaseArrayColumn(catalogName, schemaName, tableName, columnName, Types.BIT, length, "_bool");
                column = new PGArrayColumnMetaData(arrayBaseColumn);
                break;
            }
            case 1001: {
                IColumn arrayBaseColumn = createBaseArrayColumn(catalogName, schemaName, tableName, columnName, Types.LONGVARBINARY, length, "_bytea");
                column = new PGArrayColumnMetaData(arrayBaseColumn);
                break;
            }
            case 1002: {
                IColumn arrayBaseColumn = createBaseArrayColumn(catalogName, schemaName, tableName, columnName, Types.CHAR, length, "_char");
                column = new PGArrayColumnMetaData(arrayBaseColumn);
                column.setCaseSensitive(true);
                break;
            }
            case 1003: {
                length = 64;
                IColumn arrayBaseColumn = createBaseArrayColumn(catalogName, schemaName, tableName, columnName, Types.VARCHAR, length, "_name");
                column = new PGArrayColumnMetaData(arrayBaseColumn);
                column.setCaseSensitive(true);
                break;
            }
            case 1005: {
                IColumn arrayBaseColumn = createBaseArrayColumn(catalogName, schemaName, tableName, columnName, Types.SMALLINT, length, "_int2");
                column = new PGArrayColumnMetaData(arrayBaseColumn);
                break;
            }
            case 1007: {
                IColumn arrayBaseColumn = createBaseArrayColumn(catalogName, schemaName, tableName, columnName, Types.INTEGER, length, "_int4");
                column = new PGArrayColumnMetaData(arrayBaseColumn);
                break;
            }
            case 1008: {
                length = 255;
                IColumn arrayBaseColumn = createBaseArrayColumn(catalogName, schemaName, tableName, columnName, Types.VARCHAR, length, "_regproc");
                column = new PGArrayColumnMetaData(arrayBaseColumn);
                column.setCaseSensitive(true);
                break;
            }
            case 1009: {
                IColumn arrayBaseColumn = createBaseArrayColumn(catalogName, schemaName, tableName, columnName, Types.VARCHAR, length, "_text");
                column = new PGArrayColumnMetaData(arrayBaseColumn);
                column.setCaseSensitive(true);
                break;
            }
            case 1010: {
                IColumn arrayBaseColumn = createBaseArrayColumn(catalogName, schemaName, tableName, columnName, Types.VARCHAR, length, "_tid");
                column = new PGArrayColumnMetaData(arrayBaseColumn);
                break;
            }
            case 1028: {
                IColumn arrayBaseColumn = createBaseArrayColumn(catalogName, schemaName, tableName, columnName, Types.BIGINT, length, "_oid");
                column = new PGArrayColumnMetaData(arrayBaseColumn);
                break;
            }
            case 1011: {
                IColumn arrayBaseColumn = createBaseArrayColumn(catalogName, schemaName, tableName, columnName, Types.INTEGER, length, "_xid");
                column = new PGArrayColumnMetaData(arrayBaseColumn);
                break;
            }
            case 1014: {
                IColumn arrayBaseColumn = createBaseArrayColumn(catalogName, schemaName, tableName, columnName, Types.CHAR, length, "_bpchar");
                column = new PGArrayColumnMetaData(arrayBaseColumn);
                column.setCaseSensitive(true);
                break;
            }
            case 1015: {
                IColumn arrayBaseColumn = createBaseArrayColumn(catalogName, schemaName, tableName, columnName, Types.VARCHAR, length, "_varchar");
                column = new PGArrayColumnMetaData(arrayBaseColumn);
                column.setCaseSensitive(true);
                break;
            }
            case 1016: {
                IColumn arrayBaseColumn = createBaseArrayColumn(catalogName, schemaName, tableName, columnName, Types.BIGINT, length, "_int8");
                column = new PGArrayColumnMetaData(arrayBaseColumn);
                break;
            }
            case 1021: {
                IColumn arrayBaseColumn = createBaseArrayColumn(catalogName, schemaName, tableName, columnName, Types.REAL, length, "_float4");
                column = new PGArrayColumnMetaData(arrayBaseColumn);
                break;
            }
            case 1022: {
                IColumn arrayBaseColumn = createBaseArrayColumn(catalogName, schemaName, tableName, columnName, Types.DOUBLE, length, "_float8");
                column = new PGArrayColumnMetaData(arrayBaseColumn);
                break;
            }
            case 1023: {
                IColumn arrayBaseColumn = createBaseArrayColumn(catalogName, schemaName, tableName, columnName, Types.VARCHAR, length, "_abstime");
                column = new PGArrayColumnMetaData(arrayBaseColumn);
                break;
            }
            case 1024: {
                IColumn arrayBaseColumn = createBaseArrayColumn(catalogName, schemaName, tableName, columnName, Types.VARCHAR, length, "_reltime");
                column = new PGArrayColumnMetaData(arrayBaseColumn);
                break;
            }
            case 1231: {
                IColumn arrayBaseColumn = createBaseArrayColumn(catalogName, schemaName, tableName, columnName, Types.NUMERIC, length, "_numeric");
                column = new PGArrayColumnMetaData(arrayBaseColumn);
                break;
            }
            case 1115: {
                IColumn arrayBaseColumn = createBaseArrayColumn(catalogName, schemaName, tableName, columnName, Types.TIMESTAMP, length, "_timestamp");
                column = new PGArrayColumnMetaData(arrayBaseColumn);
                break;
            }
            case 1182: {
                IColumn arrayBaseColumn = createBaseArrayColumn(catalogName, schemaName, tableName, columnName, Types.DATE, length, "_date");
                column = new PGArrayColumnMetaData(arrayBaseColumn);
                break;
            }
            case 1183: {
                IColumn arrayBaseColumn = createBaseArrayColumn(catalogName, schemaName, tableName, columnName, Types.TIME, length, "_time");
                column = new PGArrayColumnMetaData(arrayBaseColumn);
                break;
            }
            case 1561: {
                IColumn arrayBaseColumn = createBaseArrayColumn(catalogName, schemaName, tableName, columnName, Types.BIT, length, "_bit");
                column = new PGArrayColumnMetaData(arrayBaseColumn);
                break;
            }
            case 1034: {
                IColumn arrayBaseColumn = createBaseArrayColumn(catalogName, schemaName, tableName, columnName, Types.VARCHAR, length, "aclitem");
                column = new PGArrayColumnMetaData(arrayBaseColumn);
                column.setCaseSensitive(true);
                break;
           }
           case 2211: {
                length = 255;
                IColumn arrayBaseColumn = createBaseArrayColumn(catalogName, schemaName, tableName, columnName, Types.VARCHAR, length, "_regtype");
                column = new PGArrayColumnMetaData(arrayBaseColumn);
                column.setCaseSensitive(true);
                break;
            }
            // Regular Types
            case 1033:
                column = new ColumnMetadata(createTypeMetadata(Types.VARCHAR, "aclitem"));
                column.setCaseSensitive(true);
                break;
            case 1042:
                column = new ColumnMetadata(createTypeMetadata(Types.CHAR, "bpchar"));
                column.setCaseSensitive(true);
                break;
            case 1043:
                column = new ColumnMetadata(createTypeMetadata(Types.VARCHAR, "varchar"));
                column.setCaseSensitive(true);
                break;
            case 1082:
                column = new PGColumnMetadata(createTypeMetadata(Types.DATE, "date"));
                break;
            case 1083:
                column = new ColumnMetadata(createTypeMetadata(Types.TIME, "time"));
                break;
            case 1114:
                column = new PGColumnMetadata(createTypeMetadata(Types.TIMESTAMP, "timestamp"));
                break;
            case 1184:
                column = new PGColumnMetadata(createTypeMetadata(Types.TIMESTAMP, "timestamptz"));
                break;
            case 1266:
                column = new ColumnMetadata(createTypeMetadata(Types.TIME, "timetz"));
                break;
            case 1700:
                column = new ColumnMetadata(createTypeMetadata(Types.NUMERIC, "numeric"));
                break;
            case 1560:
                column = new ColumnMetadata(createTypeMetadata(Types.BIT, "bit"));
                break;
            case 2206:
                length = 255;
                column = new ColumnMetadata(createTypeMetadata(Types.VARCHAR, "regtype"));
                column.setCaseSensitive(true);
                break;
            case 3000:
            case 3999:
                PGGeometryColumnMetaData geometryColumn = new PGGeometryColumnMetaData("geometry");
                // If data is in binary or EWKBHEX format a byte array be given
                // to the client,
                //otherwise, a string representation.
                if (3000 == oid || 1 == formatCode) {
                    geometryColumn.setRawBinary(true);
                }
                column = geometryColumn;
                break;
            // Redshift Types
            case 4000:
                column = new ColumnMetadata(createTypeMetadata(Types.LONGVARCHAR, "super"));
                break;
            
            // Other supported types
            default:
                // Unlisted OIDs are reported as VARCHAR with the default type name.
                column = new ColumnMetadata(createTypeMetadata(Types.VARCHAR, null));

                // The following magic numbers check length and precision of
                // metadata and
                // sets defaults.
                if (0 > length) {
                    // A negative size, such as -1 for an unknown length, is replaced by
                    // CHAR_MAX_LENGTH (255).
                    length = CHAR_MAX_LENGTH;
                }
                break;
            }
        } catch (ErrorException e) {
            throw e; 
        }

        // Every case above assigns column or throws, so no null check is needed. This runs after
        // the switch so that lengths forced by single cases (1, 64, 255) are the ones stored.
        if (column.getTypeMetadata().isIntervalType() || column.getTypeMetadata().isCharacterType()) {
            column.getTypeMetadata().setIntervalPrecision(length);
        }

        if (column.getTypeMetadata().isCharacterType()) {
            try {
                // An overflowing length is reported as PG_METADATA_INITIALIZATION_ERR.
                column.setColumnLength(length);
            } catch (NumericOverflowException e) {
             throw PGJDBCDriver.s_PostgreSQLMessages.createGeneralException(
                     PGJDBCMessageKey.PG_METADATA_INITIALIZATION_ERR.name(),
                     e);
             }
        }

        /**
         * The numeric column needs to intercept the precision and scale values
         * delivered by the back end. If the field contains precision and scale
         * as fixed values, then these are copied to the type metadata. Numeric
         * values that have precision and scale unknown will not have a decimal
         * range specified on the type metdata.
         */
        if (fixedPrecision) {
            // OID 26 takes this path, so its precision is exactly the forced length 10 and no
            // scale is set.
            column.getTypeMetadata().setPrecision((short) length);
        } else if (column.getTypeMetadata().isExactNumericType() && 0 < length) {
            // precision is in the upper 16 bits, scale in the lower 16 bits
            int precision = ((length - 4) >> 16) & 0x0ffff;
            // A size of 655366 is 655362 after subtracting 4, whose upper 16 bits give precision
            // 10 and lower 16 bits give scale 2, i.e. numeric(10,2).
            int scale = (length - 4) & 0x0ffff;
            column.getTypeMetadata().setPrecision((short) precision);
            column.getTypeMetadata().setScale((short) scale);
        }

        // All metadata types that are reachable in the block below must contain the following:
        column.setName(PGDataTypeUtilities.toUTF8String(field.getFieldName()));
        // The label copies the name, so setName must run first.
        column.setLabel(column.getName());
        column.setCatalogName(catalogName);
        column.setTableName(tableName);
        column.setUpdatable(Updatable.READ_ONLY);
        // but nullable must be set too
        if (null != nullable) {
            // Three states: TRUE gives NULLABLE, FALSE gives NO_NULLS, null gives UNKNOWN.
            if (nullable) {
            column.setNullable(Nullable.NULLABLE);
            } else {
                column.setNullable(Nullable.NO_NULLS);
            }
        } else {
            column.setNullable(Nullable.UNKNOWN);
        }
        return column;
    }

    /**
     * Builds the TypeMetadata, with data type and related information, based on
     * JDBC SQL Type.
     *
     * @param sqlType
     *            the JDBC SQL Type
     * @param typeName
     *            the type name
     * @return a TypeMetadata object
     * @throws DSIMessageKey
     *             .DATA_TYPE_UNSUPPORTED_NUM, if the data type number is not
     *             supported.
     */
    public static TypeMetadata createTypeMetadata(int sqlType, String typeName) throws ErrorException
    {
        // Numeric types are built signed and everything else unsigned. Unlisted values, including
        // Types.OTHER, throw DATA_TYPE_UNSUPPORTED_NUM.
        switch (sqlType) {
            case Types.SMALLINT:
            case Types.INTEGER:
            case Types.BIGINT:
            case Types.FLOAT:
            case Types.REAL:
            case Types.DOUBLE:
            case Types.NUMERIC:
            case Types.DECIMAL:
                return createTypeMetadata(sqlType, true, typeName);
            case Types.TINYINT:
            case Types.BOOLEAN:
            case Types.BIT:
            case Types.CHAR:
            case Types.VARCHAR:
            case Types.LONGVARCHAR:
            case Types.DATE:
            case Types.TIME:
            case Types.TIMESTAMP:
            case Types.VARBINARY:
            case Types.BINARY:
            case Types.LONGVARBINARY:
            case Types.NULL:
            // interval types
            case 101:
            case 102:
            case 103:
            case 104:
            case 105:           
            case 106:
            case 107:
            case 108:
            case 109:
            case 110:
            case 111:    
            case 112:
            case 113:   
            // GUID and wide character types
            case -11:
            case -10:
            case -9:
            case -8:
            case Types.ARRAY:
                return createTypeMetadata(sqlType, false, typeName);
            default:
                throw DSIDriver.s_DSIMessages.createGeneralException(
                        DSIMessageKey.DATA_TYPE_UNSUPPORTED_NUM.name(), String.valueOf(sqlType), ExceptionType.DATA);
        }
    }

    /**
     * converts between a sql type and a string context for that type
     *
     * @param sqlType
     *            the sql type
     * @return the string representation of the type
     */
    public static String sqlTypeToString(short sqlType){
        // An unlisted type returns null.
        String sqlTypeString = null;

        switch (sqlType) {
            case Types.CHAR:
                sqlTypeString = "char";
                break;
            case Types.VARCHAR:
                sqlTypeString = "varchar";
                break;
            case Types.LONGVARCHAR:
                sqlTypeString = "varchar";
                break;
            case Types.NUMERIC:
                sqlTypeString = "numeric";
                break;
            case Types.DECIMAL:
                sqlTypeString = "numeric";
                break;
            case Types.BIT:
                sqlTypeString = "bit";
                break;
            case Types.BOOLEAN:
                sqlTypeString = "bool";
                break;
            case Types.TINYINT:
                sqlTypeString = "SQL_TINYINT";
                break;
            case Types.SMALLINT:
                sqlTypeString = "int2";
                break;
            case Types.INTEGER:
                sqlTypeString = "int4";
                break;
            case Types.BIGINT:
                sqlTypeString = "int8";
                break;
            case Types.REAL:
                sqlTypeString = "float4";
                break;
            case Types.FLOAT:
                sqlTypeString = "float4";
                break;
            case Types.DOUBLE:
                sqlTypeString = "float8";
                break;
            case Types.BINARY:
                sqlTypeString = "bytea";
                break;
            case Types.VARBINARY:
                sqlTypeString = "bytea";
                break;
            case Types.LONGVARBINARY:
                sqlTypeString = "bytea";
                break;
            case Types.DATE:
                sqlTypeString = "date";
                break;
            case Types.TIME:
                sqlTypeString = "time";
                break;
            case Types.TIMESTAMP:
                sqlTypeString = "timestamp";
                break;
            case Types.NULL:
                sqlTypeString = "NULL";
                break;
            case -11:
                sqlTypeString = "SQL_GUID";
                break;
            case 101:
                sqlTypeString = "SQL_INTERVAL_YEAR";
                break;
            case 102:
                sqlTypeString = "SQL_INTERVAL_MONTH";
                break;
            case 103:
                sqlTypeString = "SQL_INTERVAL_DAY";
                break;
            case 104:
                sqlTypeString = "SQL_INTERVAL_HOUR";
                break;
            case 105:           
                sqlTypeString = "SQL_INTERVAL_MINUTE";
                break;
            case 106:
                sqlTypeString = "SQL_INTERVAL_SECOND";
                break;
            case 107:
                sqlTypeString = "SQL_INTERVAL_YEAR_TO_MONTH";
                break;
            case 108:
                sqlTypeString = "SQL_INTERVAL_DAY_TO_HOUR";
                break;
            case 109:
                sqlTypeString = "SQL_INTERVAL_DAY_TO_MINUTE";
                break;
            case 110:
                sqlTypeString = "SQL_INTERVAL_DAY_TO_SECOND";
                break;
            case 111:    
                sqlTypeString = "SQL_INTERVAL_HOUR_TO_MINUTE";
                break;
            case 112:
                sqlTypeString = "SQL_INTERVAL_HOUR_TO_SECOND";
                break;
            case 113:   
                sqlTypeString = "SQL_INTERVAL_MINUTE_TO_SECOND";
                break;
            case -10:
                sqlTypeString = "SQL_WLONGVARCHAR";
                break;
            case -9:
                sqlTypeString = "SQL_WVARCHAR";
                break;
            case -8:
                sqlTypeString = "SQL_WCHAR";
                break;
            case Types.ARRAY:
                sqlTypeString = "SQL_ARRAY";
                break;
            default:
                break;
        }
        return sqlTypeString;
    }

    /**
     * converts between a sql type and the PostgreSQL OID for that type
     *
     * @param sqlType
     *            the sql type
     * @return the OID representation of the type
     */
    public static int SQLTypeToOid(short sqlType){
        // Anything not listed maps to 1043 (varchar), the same as the explicit default.
        int oid = 1043;

        switch (sqlType) {
            case Types.BOOLEAN:
                oid = 16;
                break;
            case Types.BIT:
                oid = 1560;
                break;
            case Types.TINYINT:
            // TINYINT has no OID of its own and shares 21 with SMALLINT.
            case Types.SMALLINT:
                oid = 21;
                break;
            case Types.INTEGER:
                oid = 23;
                break;
            case Types.BIGINT:
                oid = 20;
                break;
            case Types.DATE:
                oid = 1082;
                break;
            case Types.TIME:
                oid = 1083;
                break;
            case Types.TIMESTAMP:
                oid = 1114;
                break;
            case Types.DECIMAL:
                oid = 1700;
                break;
            case Types.NUMERIC:
                oid = 1700;
                break;
            case Types.REAL:
                oid = 701;
                break;
            case Types.FLOAT:
                oid = 701;
                break;
            case Types.DOUBLE:
                oid = 701;
                break;
            case Types.CHAR:
                oid = 18;
                break;
            case Types.VARCHAR:
            case -8:
            case -10:
            case -9:
                oid = 1043;
                break;
            case Types.BINARY:
            case Types.VARBINARY:
            case Types.LONGVARBINARY:
                oid = 17;
                break;
            // interval types
            case 101:
            case 102:
            case 103:
            case 104:
            case 105:           
            case 106:
            case 107:
            case 108:
            case 109:
            case 110:
            case 111:    
            case 112:
            case 113:   
                oid = 1186;
                break;
            default:
                oid = 1043;
                break;
        }
        return oid;
    }
    
    /**
     * Creates an instance of TypeMetadata.
     *
     * @param sqlType
     *            the SqlType
     * @param signed
     *            whether the type is signed
     * @param typeName
     *            the type name, or null for the default name
     * @return the instance of TypeMetadata
     * @throws DSIMessageKey
     *             .DATA_TYPE_UNSUPPORTED_NUM, if the data type number is not
     *             supported.
     */
    public static TypeMetadata createTypeMetadata(int sqlType, boolean signed, String typeName) throws ErrorException {
        // A non-null typeName replaces the SQL_ default name. An unlisted sqlType throws.
        TypeMetadata typeMetadata = null;

        switch (sqlType) {
            case Types.BOOLEAN:
                typeMetadata = new TypeMetadata((short) sqlType, null != typeName ? typeName : "SQL_BOOLEAN", (short) 1, (short) 0, 0, signed);
                break;
            case Types.BIT:
                typeMetadata = new TypeMetadata((short) sqlType, null != typeName ? typeName : "SQL_BIT", (short) 1, (short) 0, 0, signed);
                break;
            case Types.TINYINT:
                typeMetadata = new TypeMetadata((short) sqlType, null != typeName ? typeName : "SQL_TINYINT", (short) 3, (short) 0, 3, signed);
                break;
            case Types.SMALLINT:
                typeMetadata = new TypeMetadata((short) sqlType, null != typeName ? typeName : "SQL_SMALLINT", (short) 5, (short) 0, 5, signed);
                break;
            case Types.INTEGER:
                typeMetadata = new TypeMetadata((short) sqlType, null != typeName ? typeName : "SQL_INTEGER", (short) 10, (short) 0, 0, signed);
                break;
            case Types.BIGINT:
                typeMetadata = new TypeMetadata((short) sqlType, null != typeName ? typeName : "SQL_BIGINT", (short) 19, (short) 0, 19, signed);
                break;
            case Types.REAL:
                typeMetadata = new TypeMetadata((short) sqlType, null != typeName ? typeName : "SQL_REAL", (short) 7, (short) 0, 24, signed);
                break;
            case Types.FLOAT:
                typeMetadata = new TypeMetadata((short) sqlType, null != typeName ? typeName : "SQL_FLOAT", (short) 15, (short) 0, 53, signed);
                break;
            case Types.DOUBLE:
                typeMetadata = new TypeMetadata((short) sqlType, null != typeName ? typeName : "SQL_DOUBLE", (short) 17, (short) 17, 53, signed);
                break;
            case Types.CHAR:
                typeMetadata = new TypeMetadata((short) sqlType, null != typeName ? typeName : "SQL_CHAR", (short) 1, (short) 0, 1, signed);
                break;
            case Types.VARCHAR: 
                typeMetadata = new TypeMetadata((short) sqlType, null != typeName ? typeName : "SQL_VARCHAR", (short) 1, (short) 0, 1, signed);
                break;
            case Types.LONGVARCHAR:
                typeMetadata = new TypeMetadata((short) sqlType, null != typeName ? typeName : "SQL_LONGVARCHAR", (short) 1, (short) 0, 1, signed);
                break;
            case Types.NUMERIC:
                typeMetadata = new TypeMetadata((short) sqlType, null != typeName ? typeName : "SQL_NUMERIC", (short) 38, (short) 0, 38, signed);
                break;
            case Types.DECIMAL:
                typeMetadata = new TypeMetadata((short) sqlType, null != typeName ? typeName : "SQL_DECIMAL", (short) 38, (short) 0, 38, signed);
                break;
            case Types.VARBINARY:
                typeMetadata = new TypeMetadata((short) sqlType, null != typeName ? typeName : "SQL_VARBINARY", (short) 1, (short) 0, 1, signed);
                break;
            case Types.BINARY:
                typeMetadata = new TypeMetadata((short) sqlType, null != typeName ? typeName : "SQL_BINARY", (short) 1, (short) 0, 1, signed);
                break;
            case Types.LONGVARBINARY:
                typeMetadata = new TypeMetadata((short) sqlType, null != typeName ? typeName : "SQL_LONGVARBINARY", (short) 1,(short) 0, 1, signed);
                break;
            case Types.DATE:
                typeMetadata = new TypeMetadata((short) sqlType, null != typeName ? typeName : "SQL_TYPE_DATE", (short) 0, (short) 0, 10, signed);
                break;
            case Types.TIME:
                typeMetadata = new TypeMetadata((short) sqlType, null != typeName ? typeName : "SQL_TYPE_TIME", (short) 6, (short) 6, 8, signed);
                break;
            case Types.TIMESTAMP:
                typeMetadata = new TypeMetadata((short) sqlType, null != typeName ? typeName : "SQL_TYPE_TIMESTAMP", (short) 6, (short) 6, 0, signed);
                break;
            case Types.NULL:
                typeMetadata = new TypeMetadata((short) sqlType, null != typeName ? typeName : "NULL", (short) 0, (short) 0, 0, signed);
                break;
            case -11:
                typeMetadata = new TypeMetadata((short) sqlType, null != typeName ? typeName : "SQL_GUID", (short) 36, (short) 0, 36, signed);
                break;
            case -10:
                typeMetadata = new TypeMetadata((short) sqlType, null != typeName ? typeName : "SQL_WLONGVARCHAR", (short) 0, (short) 0, 0, signed);
                break;
            case -9:
                typeMetadata = new TypeMetadata((short) sqlType, null != typeName ? typeName : "SQL_WVARCHAR", (short) 0, (short) 0, 0, signed);
                break;
            case -8:
                typeMetadata = new TypeMetadata((short) sqlType, null != typeName ? typeName : "SQL_WCHAR", (short) 0, (short) 0, 0, signed);
                break;
            case 101:
                typeMetadata = new TypeMetadata((short)sqlType, null != typeName ? typeName : "SQL_INTERVAL_YEAR", (short)0, (short)0, 2, signed);
                break;
            case 102:
                typeMetadata = new TypeMetadata((short)sqlType, null != typeName ? typeName : "SQL_INTERVAL_MONTH", (short)0, (short)0, 2, signed);
                break;
            case 103:
                typeMetadata = new TypeMetadata((short)sqlType, null != typeName ? typeName : "SQL_INTERVAL_DAY", (short)0, (short)0, 2, signed);
                break;
            case 104:
                typeMetadata = new TypeMetadata((short)sqlType, null != typeName ? typeName : "SQL_INTERVAL_HOUR", (short)0, (short)0, 2, signed);
                break;
            case 105:           
                typeMetadata = new TypeMetadata((short)sqlType, null != typeName ? typeName : "SQL_INTERVAL_MINUTE", (short)0, (short)0, 2, signed);
                break;
            case 106:
                typeMetadata = new TypeMetadata((short)sqlType, null != typeName ? typeName : "SQL_INTERVAL_SECOND", (short)6, (short)6, 2, signed);
                break;
            case 107:
                typeMetadata = new TypeMetadata((short)sqlType, null != typeName ? typeName : "SQL_INTERVAL_YEAR_TO_MONTH", (short)0, (short)0, 2, signed);
                break;
            case 108:
                typeMetadata = new TypeMetadata((short)sqlType, null != typeName ? typeName : "SQL_INTERVAL_DAY_TO_HOUR", (short)0, (short)0, 2, signed);
                break;
            case 109:
                typeMetadata = new TypeMetadata((short)sqlType, null != typeName ? typeName : "SQL_INTERVAL_DAY_TO_MINUTE", (short)0, (short)0, 2, signed);
                break;
            case 110:
                typeMetadata = new TypeMetadata((short)sqlType, null != typeName ? typeName : "SQL_INTERVAL_DAY_TO_SECOND", (short)6, (short)6, 2, signed);
                break;
            case 111:    
                typeMetadata = new TypeMetadata((short)sqlType, null != typeName ? typeName : "SQL_INTERVAL_HOUR_TO_MINUTE", (short)0, (short)0, 2, signed);
                break;
            case 112:
                typeMetadata = new TypeMetadata((short)sqlType, null != typeName ? typeName : "SQL_INTERVAL_HOUR_TO_SECOND", (short)6, (short)6, 2, signed);
                break;
            case 113:   
                typeMetadata = new TypeMetadata((short)sqlType, null != typeName ? typeName : "SQL_INTERVAL_MINUTE_TO_SECOND", (short)6, (short)6, 2, signed);
                break;  
            case Types.ARRAY:
                typeMetadata = new TypeMetadata((short)sqlType, null != typeName ? typeName : "SQL_ARRAY", (short) 0, (short) 0, 0, signed);
                // Array columns are marked as not sortable.
                typeMetadata.setIsSortable(false);
                break; 
            default:
                throw DSIDriver.s_DSIMessages.createGeneralException(
                        DSIMessageKey.DATA_TYPE_UNSUPPORTED_NUM.name(), String.valueOf(sqlType), ExceptionType.DATA);
        }

        return typeMetadata;
    }

    /**
     * Converts a PostgreSQL type OID to the matching sql type.
     *
     * @param oid
     *            the PostgreSQL type OID
     * @return the sql type
     */
    public static int oidToSQLType(int oid) {
        // Unlisted OIDs come back as VARCHAR. OID 26 maps to BIGINT, matching the oid column built
        // in createColumn.
        int sqlType = Types.VARCHAR;

        switch (oid) {
         case 16:
         case 1560:
             sqlType = Types.BIT;
             break;
         case 21:
             sqlType = Types.SMALLINT;
             break;
         case 23:
             sqlType = Types.INTEGER;
             break;
         case 20:
         case 26:
             sqlType = Types.BIGINT;
             break;
         case 1082:
             sqlType = Types.DATE;
             break;
         case 1083:
         case 1266:
             sqlType = Types.TIME;
             break;
         case 1114:
             sqlType = Types.TIMESTAMP;
             break;
         case 1184:
             sqlType = Types.TIMESTAMP;
             break;
         case 1700:
             sqlType = Types.NUMERIC;
             break;
         case 1042:
             sqlType = Types.CHAR;
             break;
         case 22:
         case 1043:
         case 19:
         case 25:
         case 27:
         case 702:
         case 703:
         case 1186:
         case 24:
         case 2206:
         case 1033:
             sqlType = Types.VARCHAR;
             break;
         case 700:
             sqlType = Types.REAL;
             break;
         case 701:
             sqlType = Types.DOUBLE;
             break;
         case 17:
         case 3000:
         case 3999:
             sqlType = Types.LONGVARBINARY;
             break;
         case 28:
             sqlType = Types.INTEGER;
             break;
         case 18:
             sqlType = Types.CHAR;
             break;
         case 1790:
             sqlType = Types.OTHER;
             break;
         case 4000:
             sqlType = Types.LONGVARCHAR;
             break;
        //Array types
        case 1000:
        case 1003:
        case 1005:
        case 1007:
        case 1008:
        case 1009:
        case 1010:
        case 1011:
        case 1002:
        case 1014:
        case 1015:
        case 1016:
        case 1021:
        case 1022:
        case 1023:
        case 1024:
        case 1028:
        case 1034:
        case 1001:
        case 1115:
        case 1182:
        case 1183:
        case 1231:
        case 1561:
        case 2211:
            sqlType = Types.ARRAY;
            break;
         default:
             break;
        }

        return sqlType;
    }

    /**
     * Shorthand that always builds an INPUT parameter.
     */
    public static PGParameterMetadata createParameter(int oid, int paramNumber, PGMessagingContext messagingContext) throws ErrorException {

        return createParameter(oid, ParameterType.INPUT, paramNumber, messagingContext);
    }

    public static PGParameterMetadata createParameter(int oid, ParameterType type, int param, PGMessagingContext messagingContext) throws ErrorException {
        PGParameterMetadata paramMetaData = null;

        // length stays DEFAULT_PARAMETER_LENGTH (-1) unless a case sets it. The character-type
        // step after the switch stores this local, not the value passed to the constructor.
        int length = DEFAULT_PARAMETER_LENGTH;

        try {
            switch (oid) {
            // Primitive Types
            case 16:
                paramMetaData = new PGParameterMetadata(param, type, createTypeMetadata(Types.BIT, "bool"), DEFAULT_PARAMETER_LENGTH,
                        null, false, Nullable.UNKNOWN, messagingContext);
                break;
            case 18:
                // OID 18 is a single character
                length = 1;
                paramMetaData = new PGParameterMetadata(param, type, createTypeMetadata(Types.CHAR, "char"), length, null,
                        false, Nullable.UNKNOWN, messagingContext);
                break;
            case 19:
                // OID 19 is an identifier of 64 ASCII characters
                length = 64;
                paramMetaData = new PGParameterMetadata(param, type, createTypeMetadata(Types.VARCHAR, "name"), length, null, false,
                        Nullable.UNKNOWN, messagingContext);
                break;
            case 20:
                paramMetaData = new PGParameterMetadata(param, type, createTypeMetadata(Types.BIGINT, "int8"), DEFAULT_PARAMETER_LENGTH, null, false,
                        Nullable.UNKNOWN, messagingContext);
                break;
            case 21:
                paramMetaData = new PGParameterMetadata(param, type, createTypeMetadata(Types.SMALLINT, "int2"),
                        DEFAULT_PARAMETER_LENGTH, null, false, Nullable.UNKNOWN, messagingContext);
                break;
            case 23:
                paramMetaData = new PGParameterMetadata(param, type, createTypeMetadata(Types.INTEGER, "int4"), DEFAULT_PARAMETER_LENGTH, null, false,
                        Nullable.UNKNOWN, messagingContext);
                break;
            case 24:
                // OID 24 is a procedure identifier of 255 ASCII characters
                length = 255;
                paramMetaData = new PGParameterMetadata(param, type, createTypeMetadata(Types.VARCHAR, "regproc"), length, null, false,
                        Nullable.UNKNOWN, messagingContext);
                break;
            case 25:
                length = 255;
                paramMetaData = new PGParameterMetadata(param, type, createTypeMetadata(Types.VARCHAR, "text"), length, null, false,
                        Nullable.UNKNOWN, messagingContext);
                break;
            case 26:
                // OID 26 is an identifier of an object
                paramMetaData = new PGParameterMetadata(param, type, createTypeMetadata(Types.BIGINT, "oid"), DEFAULT_PARAMETER_LENGTH, null, false,
                        Nullable.UNKNOWN, messagingContext);
                break;
            case 27:
                // OID 27 is an identifier of a tuple
                length = 4;
                paramMetaData = new PGParameterMetadata(param, type, createTypeMetadata(Types.VARCHAR, "tid"), length, null, false,
                        Nullable.UNKNOWN, messagingContext);
                break;
            case 28:
                paramMetaData = new PGParameterMetadata(param, type, createTypeMetadata(Types.INTEGER, "xid"), DEFAULT_PARAMETER_LENGTH, null, false,
                        Nullable.UNKNOWN, messagingContext);
                break;
            case 700:
                paramMetaData = new PGParameterMetadata(param, type, createTypeMetadata(Types.REAL, "float4"),
                        DEFAULT_PARAMETER_LENGTH, null, false, Nullable.UNKNOWN, messagingContext);
                break;
            case 701:
                paramMetaData = new PGParameterMetadata(param, type, createTypeMetadata(Types.DOUBLE, "float8"), DEFAULT_PARAMETER_LENGTH, null, false,
                        Nullable.UNKNOWN, messagingContext);
                break;
            case 702:
                paramMetaData = new PGParameterMetadata(param, type, createTypeMetadata(Types.TIMESTAMP, "abstime"), DEFAULT_PARAMETER_LENGTH, null, false,
                        Nullable.UNKNOWN, messagingContext);
                break;
            case 703:
                paramMetaData = new PGParameterMetadata(param, type, createTypeMetadata(Types.VARCHAR, "reltime"), DEFAULT_PARAMETER_LENGTH, null, false,
                        Nullable.UNKNOWN, messagingContext);
                break;
            case 1186:
                paramMetaData = new PGParameterMetadata(param, type, createTypeMetadata(Types.VARCHAR, "interval"), DEFAULT_PARAMETER_LENGTH, null, false,
                        Nullable.UNKNOWN, messagingContext);
                break;

            // Regular Types
            case 1042:
                paramMetaData = new PGParameterMetadata(param, type, createTypeMetadata(Types.CHAR, "bpchar"), DEFAULT_PARAMETER_LENGTH, null, false,
                        Nullable.UNKNOWN, messagingContext);
                break;
            case 1043:
                paramMetaData = new PGParameterMetadata(param, type, createTypeMetadata(Types.VARCHAR, "varchar"), DEFAULT_PARAMETER_LENGTH, null, false,
                        Nullable.UNKNOWN, messagingContext);
                break;
            case 1082:
                paramMetaData = new PGParameterMetadata(param, type, createTypeMetadata(Types.DATE, "date"), DEFAULT_PARAMETER_LENGTH, null, false,
                        Nullable.UNKNOWN, messagingContext);
                break;
            case 1083:
                paramMetaData = new PGParameterMetadata(param, type, createTypeMetadata(Types.TIME, "time"), DEFAULT_PARAMETER_LENGTH, null, false,
                        Nullable.UNKNOWN, messagingContext);
                break;
            case 1114:
                paramMetaData = new PGParameterMetadata(param, type, createTypeMetadata(Types.TIMESTAMP, "timestamp"), DEFAULT_PARAMETER_LENGTH, null,
                        false, Nullable.UNKNOWN, messagingContext);
                break;
            case 1184:
                paramMetaData = new PGParameterMetadata(param, type, createTypeMetadata(Types.TIMESTAMP, "timestamptz"), DEFAULT_PARAMETER_LENGTH, null,
                        false, Nullable.UNKNOWN, messagingContext);
                break;
            case 1266:
                paramMetaData = new PGParameterMetadata(param, type, createTypeMetadata(Types.TIME, "timetz"), DEFAULT_PARAMETER_LENGTH, null,
                        false, Nullable.UNKNOWN, messagingContext);
                break;
            case 1700:
                paramMetaData = new PGParameterMetadata(param, type, createTypeMetadata(Types.NUMERIC, "numeric"), DEFAULT_PARAMETER_LENGTH, null,
                        false, Nullable.UNKNOWN, messagingContext);
                break;
            case 1560:
                paramMetaData = new PGParameterMetadata(param, type, createTypeMetadata(Types.BIT, "bit"), DEFAULT_PARAMETER_LENGTH, null, false,
                        Nullable.UNKNOWN, messagingContext);
                break;
            case 2206:
                // OID 2206 is an identifier of 255 ASCII characters
                length = 255;
                paramMetaData = new PGParameterMetadata(param, type, createTypeMetadata(Types.VARCHAR, "regtype"), length, null, false,
                        Nullable.UNKNOWN, messagingContext);
                break;
            case 1790:
                // A refcursor is passed and read as its name.
                paramMetaData = new PGParameterMetadata(param, type, createTypeMetadata(Types.VARCHAR, "refcursor"), length, null, false,
                        Nullable.UNKNOWN, messagingContext);
                break;
            default:
                // An OID without its own case takes the type oidToSQLType gives it. Case order does
                // not affect matching, so 3000 and 4000 below are still reached.
                paramMetaData = new PGParameterMetadata(param, type, createTypeMetadata(oidToSQLType(oid), null), DEFAULT_PARAMETER_LENGTH, null, false,
                        Nullable.UNKNOWN, messagingContext);
                break;
            case 3000:
                paramMetaData = new PGParameterMetadata(param, type, createTypeMetadata(Types.LONGVARBINARY, "geometry"), DEFAULT_PARAMETER_LENGTH, null, false,
                        Nullable.UNKNOWN, messagingContext);
                break;
            // Redshift Types
            case 4000:
                paramMetaData = new PGParameterMetadata(param, type, createTypeMetadata(Types.LONGVARCHAR, "super"), 4194304L, null, false, Nullable.UNKNOWN, messagingContext);
                break;
            }
        } catch (ErrorException e) {
            throw e; 
        }

        // Same length handling as createColumn, but setColumnLength is called without a
        // NumericOverflowException handler.
        if (paramMetaData.getTypeMetadata().isIntervalType() || paramMetaData.getTypeMetadata().isCharacterType()) {
            paramMetaData.getTypeMetadata().setIntervalPrecision(length);
        }

        if (paramMetaData.getTypeMetadata().isCharacterType()) {
            paramMetaData.setColumnLength(length);
        }

        return paramMetaData;
    }

    public static String convertStringToUTF8(String str) {
        // getBytes() encodes with the platform default charset and the bytes are then decoded as
        // UTF-8. The text only changes where those two charsets disagree. UTF-8 is a charset every
        // JVM must support, so the catch is not expected to run.
        try {
            //Reinterpret the default-charset bytes as UTF-8
            str = new String(str.getBytes(), "UTF-8");
        } catch (UnsupportedEncodingException e){
            //if encoding is not supported we should just return the normal string.

        }
        return str;
    }
    
    public static byte[] toUTF8ByteArray( DataWrapper dataWrapper) throws ErrorException {
         
         // A null value leaves this null, so the caller gets null rather than an empty array.
         byte[] resultBytes = null;
         
         try {
             if (!dataWrapper.isNull()) {
                 switch (dataWrapper.getType()) {
                     //All numeric based types should always be sent as UTF-8 byte streams.
                     case Types.SMALLINT:
                         resultBytes = PGDataTypeUtilities.toUTF8ByteArray(dataWrapper.getSmallInt().toString());
                         break;
                     case Types.INTEGER:
                         resultBytes = PGDataTypeUtilities.toUTF8ByteArray(dataWrapper.getInteger().toString());
                         break;
                     case Types.BIGINT:
                         resultBytes = PGDataTypeUtilities.toUTF8ByteArray(dataWrapper.getBigInt().toString());
                         break;
                     case Types.NUMERIC:
                         resultBytes = PGDataTypeUtilities.toUTF8ByteArray(dataWrapper.getNumeric().toString());
                         break;
                     case Types.REAL:
                         resultBytes = PGDataTypeUtilities.toUTF8ByteArray(dataWrapper.getReal().toString());
                         break;
                     case Types.DOUBLE:
                         resultBytes = PGDataTypeUtilities.toUTF8ByteArray(dataWrapper.getDouble().toString());
                         break;
                     case Types.BIT:
                         //BIT/BOOL should always be sent as a UTF-8 byte stream.
                         resultBytes = PGDataTypeUtilities.toUTF8ByteArray(dataWrapper.getBit().toString());
                         break;
                     case Types.CHAR:
                         //VARCHAR/CHAR/STRING should always be sent as a UTF-8 byte stream.
                         resultBytes = PGDataTypeUtilities.toUTF8ByteArray(dataWrapper.getChar());
                         break;
                     case Types.VARCHAR:
                         //VARCHAR/CHAR/STRING should always be sent as a UTF-8 byte stream.
                         resultBytes = PGDataTypeUtilities.toUTF8ByteArray(dataWrapper.getVarChar());
                         break;
                     case Types.LONGVARCHAR:
                         //VARCHAR/CHAR/STRING should always be sent as a UTF-8 byte stream.
                         resultBytes = PGDataTypeUtilities.toUTF8ByteArray(dataWrapper.getLongVarChar());
                         break;
                     case Types.LONGVARBINARY:
                         resultBytes = DataTypeUtilities.toHexString(dataWrapper.getLongVarBinary());
                         break;
                     case Types.DATE:
                         Date dateVal = dataWrapper.getDate();
                
                         Calendar cal = new GregorianCalendar();
                         cal.setTime(dateVal);
                         // "yyyy" prints the year of the era, so a BC date shows a positive year
                         // and " BC" is appended, e.g. "0044-03-15 BC".
                         String dateStr = DATE_FORMAT.get().format(dateVal);
                         if (GregorianCalendar.BC == cal.get(GregorianCalendar.ERA)) {
                             dateStr += " BC";
                         }
                
                         //DATE should always be sent as a UTF-8 byte stream.
                         resultBytes = PGDataTypeUtilities.toUTF8ByteArray(dateStr);
                         break;
                     case Types.TIME:
                         TimeTz timeTz = dataWrapper.getTimeTz();
                         Calendar timezoneCalendar = timeTz.getTimezoneCalendar();
                         timezoneCalendar.setTime(timeTz.getAdjustedTime());
                         //Example format: "10:23:20.000 -08:30"
                         StringBuilder timeTzStr = new StringBuilder();
                         // TIME keeps only milliseconds. The offset text from toTimezoneFormat
                         // starts with its own space.
                         timeTzStr.append(TIME_FORMAT.get().format(timezoneCalendar.getTime()));
                         timeTzStr.append(toTimezoneFormat(timezoneCalendar));
                
                         //TIME should always be sent as a UTF-8 byte stream.
                         resultBytes = PGDataTypeUtilities.toUTF8ByteArray(timeTzStr.toString());
                         break;
                     case Types.TIMESTAMP:
                         TimestampTz timestampTz = dataWrapper.getTimestampTz();
                         timezoneCalendar = timestampTz.getTimezoneCalendar();
                         timezoneCalendar.setTime(timestampTz.getAdjustedTimestamp());
                         //Example format: "2011-09-21 10:23:20.000000000 -08:30"
                         StringBuilder timestampTzStr = new StringBuilder();
                         timestampTzStr.append(TIMESTAMP_FORMAT.get().format(timezoneCalendar.getTime()));
                         timestampTzStr.append(".");
                         // Nanoseconds are always nine digits: 1500 becomes "000001500".
                         timestampTzStr.append(NANOSECONDS_FORMAT.get().format(timestampTz.getNanos()));
                         timestampTzStr.append(toTimezoneFormat(timezoneCalendar));
                
                         // For BC, the suffix goes after the offset.
                         if (GregorianCalendar.BC == timezoneCalendar.get(GregorianCalendar.ERA)) {
                             //if this is a BC Date :: append string now
                             timestampTzStr.append(" BC");
                         }
                
                         //TIMESTAMPTZ should always be sent as a UTF-8 byte stream.
                         resultBytes = PGDataTypeUtilities.toUTF8ByteArray(timestampTzStr.toString());
                         break;
                     case Types.OTHER:
                         // OTHER is listed only to be rejected with the same error as the default.
                         throw PGJDBCDriver.s_PostgreSQLMessages.createGeneralException(
                               PGJDBCMessageKey.PG_BYTE_BUFFER_CONVERT_ERR.name(), "Not Supported data type");            
                    default:
                        throw PGJDBCDriver.s_PostgreSQLMessages.createGeneralException(
                                  PGJDBCMessageKey.PG_BYTE_BUFFER_CONVERT_ERR.name(), "Not Supported data type");            
                 }
             } 
        } catch (IncorrectTypeException e) {
            throw PGJDBCDriver.s_PostgreSQLMessages.createGeneralException(
                    PGJDBCMessageKey.PG_BYTE_BUFFER_CONVERT_ERR.name(), e.getMessage(), e);
        
        } catch (NullPointerException e) {
            // Any NullPointerException inside the conversion is reported as the same conversion
            // error.
            throw PGJDBCDriver.s_PostgreSQLMessages.createGeneralException(
                    PGJDBCMessageKey.PG_BYTE_BUFFER_CONVERT_ERR.name(), e.getMessage(), e);
        } catch (ErrorException e) {
            throw e;
        }

        return resultBytes;
    }
    
    
    /**
     * Takes in a raw string as a binary array and interprets it for a PostgreSQL
     * Date representation. 
     * @param bytes
     *          a raw date representation according to the PostgreSQL specification
     * @param index 
     *          the index to start the array at
     * @param length 
     *          the length of the array to parse out
     * @return
     *          date to be returned as an int[]
     * @throws ErrorException 
     *          - Value could not be parsed as a date format.
     */
    public static int[] toDate(byte[] bytes, int index, int length) throws ErrorException {
        int year = 0;
        int month = 0;
        int day = 0;
        int dashes = 0;
        int posDash = -1;//first and second dashes
        int lastDash = -1;

        try {
            // Layout "yyyy-mm-dd", optionally with a leading '-' and a trailing " BC". A leading
            // '-' is skipped so it is not taken as the year-month dash. posDash and lastDash are
            // offsets from index, not absolute positions.
            int i = index;
            //Date example 'yyyy-mm-dd'
            if (bytes[i] == '-') {
                //For AD/BC handling, skip this character
                ++i;
            }
            //find the positions of the first two dashes
            for (; i < index + length; ++i) {
                if (bytes[i] == '-') {
                    switch (dashes) {
                    case 0://first dash (year-month)
                        posDash = i - index;
                        ++dashes;
                        break;
                    case 1://second dash (month-day)
                        lastDash = i - index;
                        ++dashes;
                        break;
                    default:
                        break;
                    }
                }
            }
            
            if (-1 != posDash && -1 != lastDash) {
                // day of the month must follow the second dash by at least 1
                // character
                year = toInteger(bytes, index, posDash);

                // The month is always read as two characters after the first dash.
                month = toInteger(bytes, index + posDash + 1, 2);

                // For "2011-09-21" (length 10) lastDash is 7 and 10 > 10 fails, so the else branch
                // reads the rest as the day. A longer slice, such as "2011-09-21 BC" or the
                // zero-padded 15-byte buffer from toTimestamp, reads a two-digit day and checks
                // the last two bytes for "BC".
                if (length > lastDash + 3) {
                    day = toInteger(bytes, index + lastDash + 1, 2);
                    if (index + length - 2 >= 0) {
                        if (bytes[index + length - 2] == 'B' &&
                                bytes[index + length - 1] == 'C') {// check if date is BC
                            year = -year;
                        }
                    }
                } else {
                    // Everything after the second dash is taken as the day.
                    day = toInteger(bytes, index + lastDash + 1, length - lastDash - 1);
                }
            } else {
                // Fewer than two dashes throws a plain Exception, so the catch below turns it into
                // the date conversion error.
                throw new Exception();
            }
        } catch (Exception e) {
            // All failures, including index errors, become PG_DATA_CONVERSION_ERROR_DATE carrying
            // the raw text.
            throw PGJDBCDriver.s_PostgreSQLMessages.createGeneralException(
                    PGJDBCMessageKey.PG_DATA_CONVERSION_ERROR_DATE.name(),
                    PGDataTypeUtilities.toUTF8String(bytes, index, length), 
                    e, ExceptionType.DATA);
        }

        return new int[] { year, month, day };
    }
    
    /**
     * Takes in a PostgreSQL date in int[] as it came from a byte array and
     * returns it as an SqlDate object
     * 
     * @param pgDate
     *            the PostgreSQL date
     * @return the sql representation of the PostgreSQL date
     */
    public static Date toSqlDate(int[] pgDate) {

        // This starts from midnight, and only the era, year, month and day are set.
        Calendar cal = GregorianCalendar.getInstance();
        cal.clear();

        // A negative year marks BC. The caller's array is changed in place to hold the positive
        // year.
        if (pgDate[0] < 0) {
            pgDate[0] = -pgDate[0];
            cal.set(Calendar.ERA, GregorianCalendar.BC);
        }

        cal.set(Calendar.YEAR, pgDate[0]);
        // Calendar months start at 0.
        cal.set(Calendar.MONTH, pgDate[1] - 1);
        cal.set(Calendar.DAY_OF_MONTH, pgDate[2]);

        return new Date(cal.getTime().getTime());
    }

    /**
     * Returns the time for a PostgreSQL time as an array of int representing
     * hours, minutes, seconds, fractional seconds and the time zone offset. 
     * @param bytes a byte array of data
     * @param pos 
     *          the position to begin at in the array
     * @param length 
     *          the length of data pulled out at one time
     * @return an array with int representing hour mins secs fraction tzHour tzMin
     * @throws ErrorException
     *          - Value could not be parsed as a time format. 
     */
    public static int[] toTime(byte[] bytes, int pos, int length) throws ErrorException {
            //'hh:mm:ss.ddddddsTZ'
        int hour = 0;
        // Fixed layout "hh:mm:ss" at pos, then an optional ".digits" and an optional "+hh[:mm]" or
        // "-hh[:mm]". The result is {hour, minute, second, fraction in millionths, tzHour, tzMin}.
        int mins = 0;
        int secs = 0;
        // The first fraction digit is worth 100000, so ".25" gives 250000. From the seventh digit
        // on pow is 0, and further digits add nothing.
        int pow = 100000;
        int nanos = 0;
        // 25 marks "no zone seen". It is outside the accepted -12 to 14 hour range, so parsing
        // never produces it.
        int tzHour = UNINITIALIZED_TIMEZONE;
        int tzMin = 0;
        
        boolean invalidFormat = false;

        try {

            //Time example 08:50:17+23:59
            //the time value is always the first 8 characters
            
            hour = (bytes[pos] - '0') * 10
                    + (bytes[pos + 1] - '0') * 1;
            // Hour, minute and second sit at fixed offsets 0-1, 3-4 and 6-7. The separators at 2
            // and 5 are not read.
            mins = (bytes[pos + 3] - '0') * 10
                    + (bytes[pos + 4] - '0') * 1;
            secs = (bytes[pos + 6] - '0') * 10
                    + (bytes[pos + 7] - '0') * 1;
          
            // Nothing past the eight time characters is read unless the value is longer than 8 and
            // the slice fits in the array.
            if (length > 8 && bytes.length >= pos + length) {
                int count = 0;

                if (bytes[pos + 8] == '.') {
                    // deal with the fraction, starting after the decimal point
                    int p = pos + 9;

                    // The fraction scan stops at the first non-digit or at the array end.
                    while (p < bytes.length) {
                        int part = utf8Lookup(bytes[p]);

                        if (part == utf8InvalidValue) {
                            break;
                        }

                        nanos += part * pow;
                        pow /= 10;
                        count++;
                        p++;
                    }
                }

                if (0 < count) {
                    count++;// move by 1 more to handle the decimal
                }

                // now determine if there is a time zone
                int p = pos + 8 + count;

                // p lands just past the fraction. For "08:50:17.25+05:30", count is 2 + 1 = 3 and
                // p points at '+'.
                if (p < bytes.length && (bytes[p] == '+' || bytes[p] == '-')) {
                    int sign = (bytes[p] == '+') ? 1 : 0;
                    
                    int zoneHour = utf8Lookup(bytes[p + 1]) * 10;
                    zoneHour += utf8Lookup(bytes[p + 2]);
                    
                    // A non-digit tens gives -10 plus at most 9, which is always negative. A
                    // non-digit ones digit is tested on its own.
                    if (zoneHour <= utf8InvalidValue || utf8Lookup(bytes[p + 2]) == utf8InvalidValue) {
                        invalidFormat = true;
                    }
                    
                    tzHour = zoneHour;
                    
                    //Check if there is a colon
                    p += 3;
                    
                    // The minutes are optional. Without a colon, tzMin stays 0.
                    if (p < bytes.length && bytes[p] == ':') {
                        int zoneMin = utf8Lookup(bytes[p + 1]) * 10;
                        zoneMin += utf8Lookup(bytes[p + 2]);
                        
                        if (zoneMin <= utf8InvalidValue || utf8Lookup(bytes[p + 2]) == utf8InvalidValue) {
                            invalidFormat = true;
                        }
    
                        tzMin = zoneMin;
                    }

                    if (0 == sign) {
                        tzHour *= -1;
                        tzMin *= -1;
                    }

                    //Sanity check on timezone offset
                    //range from GMT - 12h 0 min to GMT + 14h 0min
                    if (14 < tzHour || -12 > tzHour || -59 > tzMin || 59 < tzMin) { 
                        invalidFormat = true;
                     }
                }
            }
        } catch (Exception e) {
            throw PGJDBCDriver.s_PostgreSQLMessages.createGeneralException(
                    PGJDBCMessageKey.PG_DATA_CONVERSION_ERROR_TIME.name(),
                    PGDataTypeUtilities.toUTF8String(bytes, pos, length), 
                    e, ExceptionType.DATA);
        }
        
        // Format errors are raised outside the try, so unlike index errors caught above they carry
        // no cause.
        if (invalidFormat) {
            throw PGJDBCDriver.s_PostgreSQLMessages.createGeneralException(
                    PGJDBCMessageKey.PG_DATA_CONVERSION_ERROR_TIME.name(),
                    PGDataTypeUtilities.toUTF8String(bytes, pos, length), 
                    ExceptionType.DATA);
            
        }

        return new int[] { hour, mins, secs, nanos, tzHour, tzMin };

    }

    
    
    /**
     * Takes in a PostgreSQL time in int[] and returns it as an SQL Time object
     * @param timeArr
     *         a PostgreSQL time in an int[]
     * @return the time as an SqlTime object, with a timestamp in milliseconds
     * @throws ErrorException 
     *          - invalid time zone entered
     */
    public static Time toSqlTime(int[] timeArr) throws ErrorException {
        final int microSec=1000;// divisor from the parsed fraction to milliseconds
        
        Calendar calendar = null;

        // Only a parsed zone selects its own TimeZone. Otherwise the JVM default zone is used.
        if (timeArr.length > 5 && timeArr[4] != UNINITIALIZED_TIMEZONE) {
            calendar = Calendar.getInstance(timezoneLookup(timeArr[4],
                    timeArr[5]));
        } else {
            calendar = GregorianCalendar.getInstance();
        }

        // The date is pinned to 1970-01-01 so only the time of day counts. Calendar month 0 is
        // January.
        calendar.set(1970, 0, 1, timeArr[0], timeArr[1],
                timeArr[2]);
        // Millionths to milliseconds: 250000 / 1000 = 250.
        calendar.set(Calendar.MILLISECOND, timeArr[3] / microSec);

        Time t = null;

        // The zoned subclass gets the full fraction and the offset as well as the milliseconds.
        if (timeArr.length > 5 && timeArr[4] != UNINITIALIZED_TIMEZONE) {
            t = new PGTimeTz(calendar.getTimeInMillis(), timeArr[3],
                    timeArr[4], timeArr[5], calendar);
        } else {
            t = new PGTime(calendar.getTimeInMillis(), timeArr[3]);
        }

        return t;
    }

    /**
     * Parses a PostgreSQL timestamp from a byte array and returns it an int[]
     * 
     * @param bytes
     *            the byte array containing the timestamp
     * @param pos
     *            where to start in the byte array for parsing
     * @param mLength
     *            the number of bytes that compose the timestmap
     * @return an int containing the parsed the timestamp
     * @throws ErrorException
     *             if the conversion has failed
     */
    public static int[] toTimestamp(byte[] bytes, int pos, int mLength) throws ErrorException {

        // Expected layout: a date, one space, "hh:mm:ss", an optional fraction, an optional "+hh"
        // or "-hh" with an optional ":mm", and an optional trailing "BC". The result is {year,
        // month, day, hour, minute, second, nanos, tzHour, tzMin}. tzHour stays
        // UNINITIALIZED_TIMEZONE when no zone was seen.
        int nanos = 0;
        int tzHour = UNINITIALIZED_TIMEZONE;//Timezone offset unititialised by default
        int tzMin = 0;
        // The date part before the first space must fit in these 15 bytes. toDate is given all 15,
        // and with "yyyy-mm-dd" the zero tail makes it read a two-digit day and find no "BC".
        byte[]  date = new byte[15];
        // Only hh:mm:ss goes here. toTime is handed just these 8 bytes, so its own fraction and
        // zone parsing never run for timestamps.
        byte[]  time = new byte[8];
        int spacePos = date.length;//position of the space between date and time
        // Fraction digits are weighted from 10^8 down, so ".123" gives 123000000 nanoseconds.
        int pow = 100000000;
        int timeCounts = 0;
        boolean inTime = false;
        
        for (int i = 0; i < mLength; ++i) {
            if (!inTime) {
                // The first space ends the date. Dashes before it are date separators and never
                // reach the zone branch.
                if (bytes[pos + i] == ' ') {
                    //As soon as we seen a space char there is no more date
                    inTime = true;
                    spacePos = i;
                }
                else {
                    date[i] = bytes[pos + i];
                }
            } 
            else if (bytes[pos + i] != ' ' && timeCounts < 8) {
                //Only process the first 8 characters after the space character as time
                time[i - 1 - spacePos] = bytes[pos + i];
                // Time characters are stored from index 0. The offset i - 1 - spacePos steps over
                // the space itself.
                timeCounts++;
            }
            else if ((bytes[pos + i] != '+' && bytes[pos + i] != '-') || i + 2 >= mLength) {
                // deal with nanos
                if (bytes.length > 19 && i >= 19) {
                    // Only characters at offset 19 or later count as fraction, that is, past
                    // "yyyy-mm-dd hh:mm:ss". The '.', spaces and the 'B' and 'C' of a BC suffix
                    // map to utf8InvalidValue and are skipped. A '+' or '-' with fewer than two
                    // characters after it also lands here and is skipped.
                    int part = utf8Lookup(bytes[pos + i]);

                    if (part != utf8InvalidValue) {
                        nanos += part * pow;
                        pow /= 10;
                    }
                }
            }
            else {
                //Is Timezone +HH or -HH
                int sign = (bytes[pos + i] == '+') ? 1 : 0;

                // utf8Lookup gives -1 for a non-digit. A bad tens digit therefore makes hourTens
                // -10 and a bad ones digit makes hourOnes -1, and either is rejected just below.
                byte hourTens = (byte)(utf8Lookup(bytes[pos + i + 1]) * 10);
                byte hourOnes = (byte)utf8Lookup(bytes[pos + i + 2]);

                if (hourTens <= utf8InvalidValue || hourOnes == utf8InvalidValue) {
                    throw PGJDBCDriver.s_PostgreSQLMessages.createGeneralException(
                            PGJDBCMessageKey.PG_DATA_CONVERSION_ERROR_TIME.name(),
                            toUTF8String(bytes,pos, mLength), 
                            ExceptionType.DATA);
                }

                tzHour =   hourTens + hourOnes;
                // i now points at the ones digit of the hour. The loop's ++i moves past it.
                i += 2;
                
                //Capture minutes for offsets like "+05:30"
                if (i + 3 < mLength && bytes[pos + i + 1] == ':') {
                    //minute in HH:MM. We just recieved hour. Capture minutes now
                    byte mnTens = (byte)(utf8Lookup(bytes[pos + i + 2]) * 10);
                    // For "+05:30" this yields hour 5 and min 30. i then jumps to the last minute
                    // digit.
                    byte mnOnes = (byte)utf8Lookup(bytes[pos + i + 3]);
                    
                    if (mnTens <= utf8InvalidValue || mnOnes == utf8InvalidValue) {
                        throw PGJDBCDriver.s_PostgreSQLMessages.createGeneralException(
                                PGJDBCMessageKey.PG_DATA_CONVERSION_ERROR_TIME.name(),
                                toUTF8String(bytes,pos, mLength), 
                                ExceptionType.DATA);
                    }

                    tzMin = mnTens + mnOnes;
                    i += 3;
                }

                // A '-' sign negates both parts, so "-08:30" becomes -8 and -30.
                if (0 == sign) {
                    tzHour *= -1;
                    tzMin *= -1;
                }

                //Sanity check on timezone offset
                //range from GMT - 12h 0 min to GMT + 14h 0min
                if (14 < tzHour || -12 > tzHour || -59 > tzMin || 59 < tzMin) { 
                     throw PGJDBCDriver.s_PostgreSQLMessages.createGeneralException(
                             PGJDBCMessageKey.PG_DATA_CONVERSION_ERROR_TIME.name(),
                             toUTF8String(bytes,pos, mLength), 
                             ExceptionType.DATA);
                 }
            }
        }

        // The date and time are parsed only after the scan. A failure there reports just the date
        // or time buffer as the value text, not the whole timestamp.
        int[] d = toDate(date, 0, date.length);
        int[] t = toTime(time, 0, time.length);

        // BC is looked for at the end of the whole value. The date buffer never holds it, so
        // toDate's own BC check does not fire here.
        if (pos + mLength - 2 >= 0) {
            if (bytes[pos + mLength - 2] == 'B' && bytes[pos + mLength - 1] == 'C') {
                d[0] = -d[0]; // check if date is BC
            }

        }

        return new int[] { d[0], d[1], d[2], t[0], t[1], t[2], nanos, tzHour, tzMin};
    }

    /**
     * Takes in a PostgreSQL timestamp in int[] and returns it as an SQL
     * Timestamp object
     * 
     * @param timestampArr
     *            the timestamp as an int[]
     * @return the timestamp as an SQLTimestamp object
     */
    public static Timestamp toSqlTimestamp(int[] timestampArr) throws ErrorException {

        Calendar calendar = null;
        if (timestampArr.length > 8
                && timestampArr[7] != UNINITIALIZED_TIMEZONE) {
            calendar = Calendar.getInstance(timezoneLookup(timestampArr[7],
                    timestampArr[8]));
        } else {
            calendar = GregorianCalendar.getInstance();
        }

        boolean isAD = true;

        // A negative year marks BC. The caller's array is changed in place to hold the positive
        // year.
        if (timestampArr[0] < 0) {
            timestampArr[0] = -timestampArr[0];
            calendar.set(Calendar.ERA, GregorianCalendar.BC);
            isAD = false;
        }

        calendar.set(Calendar.YEAR, timestampArr[0]);
        // Calendar months start at 0, so month 9 from the text becomes 8.
        calendar.set(Calendar.MONTH, timestampArr[1] - 1);
        calendar.set(Calendar.DAY_OF_MONTH, timestampArr[2]);
        calendar.set(Calendar.HOUR_OF_DAY, timestampArr[3]);
        calendar.set(Calendar.MINUTE, timestampArr[4]);
        calendar.set(Calendar.SECOND, timestampArr[5]);

        Timestamp t = null;

        if (timestampArr.length > 8
                && timestampArr[7] != UNINITIALIZED_TIMEZONE) {
            t = new PGTimestamp(calendar.getTimeInMillis(), timestampArr[7],
                    timestampArr[8], isAD, calendar);
        } else {
            t = new Timestamp(calendar.getTimeInMillis());

        }

        // setNanos sets the whole fractional second, replacing any milliseconds that getInstance
        // left in the calendar time.
        t.setNanos(timestampArr[6]);

        return t;
    }

    public static String toTimezoneFormat(Calendar calendar){
    	// getOffset at this instant includes daylight saving. For -30600000 ms, the hours are |-8|
    	// = 8 and the minutes are |(-510) % 60| = 30, giving " -08:30". A zero offset prints "
    	// +00:00".
    	int offset = calendar.getTimeZone().getOffset(calendar.getTimeInMillis());
    	String timeZoneOffset = String.format("%02d:%02d", Math.abs(offset / 3600000), Math.abs((offset / 60000) % 60));
    	timeZoneOffset = (offset >= 0 ? " +" : " -") + timeZoneOffset;

       	return timeZoneOffset;
    }

    
    /**
     * Takes a bit in the form of a bite representation and returns a Boolean
     * @param bytes the bytes holding the value
     * @param i the index of the byte to be converted
     * @return the Boolean value of the byte, or null if it is not a bit value
     */
    public static Boolean toBit(byte[] bytes, int i) {
       // 't' and '1' are true, 'f' and '0' false. Any other byte returns null instead of throwing.
       // i must lie inside bytes.
       if(bytes[i] == TRUE_BYTE_VALUE || bytes[i] == ONE_BYTE_VALUE) {
          return true;
       }
       else if( bytes[i] == FALSE_BYTE_VALUE ||bytes[i]  == ZERO_BYTE_VALUE)  {
          return false;
       }
       else {
          return null;
       }
    }
    
    /**
     * Takes in a byte array in a PostgreSQL escaped byte format (hex or octal)
     * And returns the raw byte array
     * @param bytes 
     * @param index
     * @param length
     * @return
     */
    public static byte[] transformByteFormat(byte[] bytes, int index, int length)
    {
      // Three forms are read. A slice that does not start with a backslash is copied as it is.
      // "\x" followed by hex pairs is decoded at two characters per byte. Any other backslash
      // start is read as groups of "\ooo", four characters per byte. When the length does not fit
      // the chosen form, or err is set, the original slice comes back as a copy instead of an
      // error.
      int i = index;//start reading the bytes from this point
      int h = 0;
      int m = 0;
      int l = 0;
      boolean err = false;

      if(null == bytes)
      {
          return null;
      }
      // Returning here for an empty slice means bytes[i] below is only read when there is at least
      // one byte.
      if(0 == length)
      {
          return new byte[0];
      }
      if(HEX_BINARY_ESCAPE != (bytes[i]))
      {
          //not escaped, return the bytes as they are
          byte[] newBytes = new byte[length];
          System.arraycopy(bytes, index, newBytes, 0, length);
          return newBytes;                
      }

      i++;//move forward an index (past the escape char)
      // The character after the backslash picks the form: 'x' selects hex, anything else octal.
      if(HEX_ENCODE_BYTE != bytes[i])
      {
         //the Byte value was escaped as \ooo octal digits
         if( length % 4 != 0 )
         {
            // Every octal byte takes exactly four characters (the backslash plus three digits). A
            // length such as 10 cannot be split that way, so the slice is returned undecoded.
            byte[] copyBytes =  new byte[length];
            System.arraycopy(bytes, index, copyBytes, 0, length);
            //there is an assumption that escaped values are composed of 4 bytes
            //if there's an uneven len then we're in probable crap.
            //we will err on the side of early exit here and return unformatted byte array
            return copyBytes;
         }

         // One output byte for every four input characters: "\101\102" (8 characters) gives 2
         // bytes.
         byte [] newBytes = new byte[length / 4];
         int n = 0;
         while(i  < index + length)
         {
            //a complete byte is represented in 3 octal digits
            h = (hexEncodingLookup(bytes[i]) << 6);
            err = (byte)h == asciiInvalidValue || err ? true : false;
            i+=1;
            m = (hexEncodingLookup(bytes[i]) << 3);
            err = (byte)m == asciiInvalidValue || err ? true : false;
            i+=1;
            l = hexEncodingLookup(bytes[i]);
            err = (byte)l == asciiInvalidValue || err ? true : false;
            i+=1;
            // The two masks split the sum at bit 4 and together keep its low eight bits, the same
            // as (h | m | l) & 0xFF. For "\101": h = 64, m = 0, l = 1, so (64 & 0xF0) | (1 & 0x0F)
            // = 0x41.
            newBytes[n] = (byte)(((h | m) & OCTAL_FORMAT_MASK_UPPER) | 
                                 ((m | l) & OCTAL_FORMAT_MASK_LOWER));
            // The loop assumes each group starts with a backslash. That character is stepped over
            // without being checked.
            i+=1;//skip the escape char of the next byte
            n++;
         }
         // err is only looked at after the whole loop. The partly filled newBytes is then dropped
         // and the caller gets the raw input.
         if( err )
         {
            byte[] copyBytes =  new byte[length];
            System.arraycopy(bytes, index, copyBytes, 0, length);
            //there is an assumption that escaped values must be valid
            return copyBytes; 
         }
         
         return newBytes;
      }

      // Step past the 'x'. From here i points at the first hex digit.
      i++;
      // The characters after "\x" must pair up. "\x414" leaves three digits and is returned
      // undecoded.
      if( 1 == ((index + length) - i) % 2 )
      {
         //there is an assumption that hex values must be evenly created in pairs
         //if there's an uneven len then we're in probable crap.
         //we will err on the side of early exit here and return unformatted byte array
         byte[] copyBytes =  new byte[length];
         System.arraycopy(bytes, index, copyBytes, 0, length);
         return copyBytes;
      }
      
      // "\x4142" leaves four digits, giving two bytes.
      byte [] newBytes = new byte[((index + length) - i) / 2];
      int n = 0;
      
      //the current position is after the hexadecimal byte escape
      //return a hex byte translation
      while(i  < index + length)
      {
         //two digits = one byte.
         h = (hexEncodingLookup(bytes[i]) << 4);
         err = (byte)h == asciiInvalidValue || err ? true : false;
         i+=1;
         l = hexEncodingLookup(bytes[i]);
         err = (byte)l == asciiInvalidValue || err ? true : false;
         i+=1;
         
         // h already holds the high nibble shifted by 4: for '4','1' this is 0x40 | 0x1 = 0x41.
         newBytes[n] = (byte)(h | l);
         n++;
      }
      
      if(err)
      {
         byte[] copyBytes =  new byte[length];
         System.arraycopy(bytes, index, copyBytes, 0, length);
         return copyBytes; 
      }
      
      return newBytes;                
    }
    
    /**
     * Takes in a byte array in the form of raw byte data
     * And returns a copy of the raw byte array
     * @param bytes 
     * @param index
     * @param length
     * @return
     */
    public static byte[] transformRawBinary(byte[] bytes, int index, int length)
    {
        if(null == bytes)
        {
            return null;
        }
        if(0 == length)
        {
            return new byte[0];
        }

        byte[] newBytes = new byte[length];
        System.arraycopy(bytes, index, newBytes, 0, length);
        return newBytes;                
     }
    
    /**
     * Takes in a byte array of hex digits in a PostGIS extended format
     * and returns the decoded bytes
     * @param bytes 
     * @param offset
     * @param length
     * @return
     */
    public static byte[] transformEWKTFormat(byte[] bytes, int offset, int length)
    {
      int i = offset;//start reading the bytes from this point
      int h = 0;
      int l = 0;
      boolean err = false;
      
      if(null == bytes)
      {
          return null;
      }
      if(0 == length)
      {
          return new byte[0];
      }

      // There is no prefix to skip here, because i starts at offset. The whole slice must be an
      // even number of hex digits.
      if( 1 == ((offset + length) - i) % 2 )
      {
         //there is an assumption that hex values must be evenly created in pairs
         //if there's an uneven len then we're in probable crap.
         //we will err on the side of early exit here and return unformatted byte array
         byte[] copyBytes =  new byte[length];
         System.arraycopy(bytes, offset, copyBytes, 0, length);
         return copyBytes;
      }

      byte [] newBytes = new byte[((offset + length) - i) / 2];
      int n = 0;
      while(i  < offset + length)
      {
         // Upper- and lower-case digits are both accepted, so "0A" and "0a" both give 10.
         h = (hexEncodingLookupNoCase(bytes[i]) << 4);
         err = (byte)h == asciiInvalidValue || err ? true : false;
         i+=1;
         l = hexEncodingLookupNoCase(bytes[i]);
         err = (byte)l == asciiInvalidValue || err ? true : false;
         i+=1;
         newBytes[n] = (byte)(h | l);
         n++;
      }

      if( err )
      {
         byte[] copyBytes =  new byte[length];
         System.arraycopy(bytes, offset, copyBytes, 0, length);
         //there is an assumption that hex values must be valid
         return copyBytes;
      }

      return newBytes;
    }

    /**
     * Takes a byte array and returns the int value at that point 
     * @param byteArr the byte array being read
     * @param pos position of the int start in the byte array
     * @return the int value at that position (n) < n + 4
     */
    public static int toInt(byte[] byteArr, int pos) {
        //Bitshifts the value to find the int value.
        //The branches are used in case there are not four bytes
        int r = 0;
        // Big-endian. With four or more bytes left, {0x00,0x00,0x01,0x00} gives 256. With fewer,
        // only the remaining bytes are combined: {0x01,0x02} at the end gives 258. At least one
        // byte must remain at pos.
        if (byteArr.length - pos > 3) {
            // The & 0xff stops sign extension. Without it, byte 0xFF would become -1 and set every
            // higher bit of r.
            r |= (byteArr[pos] & 0x000000ff) << 24;
            r |= (byteArr[pos + 1] & 0x000000ff) << 16;
            r |= (byteArr[pos + 2] & 0x000000ff) << 8;
            r |= (byteArr[pos + 3] & 0x000000ff);
        } else if (byteArr.length - pos == 3) {
            r |= (byteArr[pos] & 0x000000ff) << 16;
            r |= (byteArr[pos + 1] & 0x000000ff) << 8;
            r |= (byteArr[pos + 2] & 0x000000FF);
        } else if (byteArr.length - pos == 2) {
            r |= (byteArr[pos] & 0x000000ff) << 8;
            r |= (byteArr[pos + 1] & 0x000000FF);
        } else {
            r |= (byteArr[pos] & 0x000000FF);
        }
        return r;
         
    }
    
    /**
     * Builds the element column that PGArrayColumnMetaData wraps. length is applied the same way
     * as in createColumn, but there is no fixedPrecision path and no nullable or updatable
     * setting.
     */
    static private IColumn createBaseArrayColumn(String catalogName, String schemaName, 
            String tableName, String columnName, int sqlType, int length, String typeName) throws ErrorException
    {
        TypeMetadata typeMetadata = createTypeMetadata(sqlType, typeName);

        ColumnMetadata baseCol = new ColumnMetadata(typeMetadata);

        if (typeMetadata.isIntervalType() || typeMetadata.isCharacterType())
        {
            typeMetadata.setIntervalPrecision(length);
        }

        if (typeMetadata.isCharacterType()) {
            try {
                baseCol.setColumnLength(length);
            } catch (NumericOverflowException e) {
                throw PGJDBCDriver.s_PostgreSQLMessages.createGeneralException(PGJDBCMessageKey.PG_METADATA_INITIALIZATION_ERR.name(), e);
            }
        }

        if(typeMetadata.isExactNumericType())
        {
            // precision is in the upper 16 bits, scale in the lower 16 bits
            int precision = ((length - 4) >> 16) & 0x0ffff;
            // Same decoding as in createColumn: a size of 655366 gives precision 10 and scale 2.
            int scale = (length - 4) & 0x0ffff;

            typeMetadata.setPrecision((short) precision);
            typeMetadata.setScale((short) scale);
        }

        // The element column takes the caller's columnName, while createColumn names the array
        // column from the field.
        baseCol.setName(columnName);
        baseCol.setLabel(baseCol.getName());
        baseCol.setCatalogName(catalogName);
        baseCol.setTableName(tableName);

        return baseCol; 
    }
    
    /**
     * Lookup for an ASCII character representing a hexadecimal (hex) digit 
     * and returning the int value of that hexadecimal digit in Decimal. 
     * Only the lower case hex digits 'a-f' are handled.
     * Hex digits represented in ASCII: 0 1 2 3 4 5 6 7 8 9 a b c d e f
     * 
     * @param h the ASCII value
     * @return int representing the hex value of ASCII, 0x7f invalid
     */
    private static int hexEncodingLookup(byte h)
    {
        // Lower case only: 'A' to 'F' return 0x7F here. transformEWKTFormat uses the case-blind
        // variant.
        int digit = asciiInvalidValue;
        switch(h) 
        {
            case '0':
                digit = 0x0;
                break;
            case '1':
                digit = 0x1;
                break;
            case '2':
                digit = 0x2;
                break;
            case '3':
                digit = 0x3;
                break;
            case '4':
                digit = 0x4;
                break;
            case '5':
                digit = 0x5;
                break;
            case '6':
                digit = 0x6;
                break;
            case '7':
                digit = 0x7;
                break;
            case '8':
                digit = 0x8;
                break;
            case '9':
                digit = 0x9;
                break;
            case 'a':
                digit = 0xa;
                break;
            case 'b':
                digit = 0xb;
                break;
            case 'c':
                digit = 0xc;
                break;
            case 'd':
                digit = 0xd;
                break;
            case 'e':
                digit = 0xe;
                break;
            case 'f':
                digit = 0xf;
                break;
            default:
                break;
        }
        
        return digit;
    }
    
    /**
     * Lookup for an ASCII character representing a hexadecimal (hex) digit 
     * and returning the int value of that hexadecimal digit in Decimal. 
     * Both cases of the hex digits 'A-F a-f' are handled.
     * Hex digits represented in ASCII: 0 1 2 3 4 5 6 7 8 9 a b c d e f A B C D E F
     * 
     * @param h the ASCII value
     * @return int representing the hex value of ASCII, 0x7f invalid
     */
    private static int hexEncodingLookupNoCase(byte h)
    {
        int digit = asciiInvalidValue;
        switch(h) 
        {
            case '0':
                digit = 0x0;
                break;
            case '1':
                digit = 0x1;
                break;
            case '2':
                digit = 0x2;
                break;
            case '3':
                digit = 0x3;
                break;
            case '4':
                digit = 0x4;
                break;
            case '5':
                digit = 0x5;
                break;
            case '6':
                digit = 0x6;
                break;
            case '7':
                digit = 0x7;
                break;
            case '8':
                digit = 0x8;
                break;
            case '9':
                digit = 0x9;
                break;
            case 'a':
            case 'A':
                digit = 0xa;
                break;
            case 'b':
            case 'B':
                digit = 0xb;
                break;
            case 'c':
            case 'C':
                digit = 0xc;
                break;
            case 'd':
            case 'D':
                digit = 0xd;
                break;
            case 'e':
            case 'E':
                digit = 0xe;
                break;
            case 'f':
            case 'F':
                digit = 0xf;
                break;
            default:
                break;
        }
        
        return digit;
    }
    
    /**
     * Lookup for an ASCII character representing a digit 
     * and returning the int value of that digit in Decimal. 
     * Digits represented in ASCII: 0 1 2 3 4 5 6 7 8 9
     * 
     * @param b the ASCII value
     * @return int representing the value of the digit, -1 if invalid
     */
    private static int utf8Lookup(byte b) {
        // -1 marks a non-digit. Callers rely on it being negative.
        int digit = utf8InvalidValue;

        switch (b) {
        case '0':
            digit = 0;
            break;
        case '1':
            digit = 1;
            break;
        case '2':
            digit = 2;
            break;
        case '3':
            digit = 3;
            break;
        case '4':
            digit = 4;
            break;
        case '5':
            digit = 5;
            break;
        case '6':
            digit = 6;
            break;
        case '7':
            digit = 7;
            break;
        case '8':
            digit = 8;
            break;
        case '9':
            digit = 9;
            break;
        default:
            break;
        }

        return digit;
    }

    /**
     * 
     * Returns a timezone object based on the given hour and minute representing
     * the offset from GMT
     * 
     * @param hourOffset the given hour offset from GMT
     * @param minFromHour the given minute offset from the hour.
     * @return the matching time zone
     */
    private static TimeZone timezoneLookup(int hourOffset, int minFromHour) throws ErrorException {

        // A zero offset goes straight to UTC instead of picking among the many IDs with that
        // offset.
        if (0 == hourOffset && 0 == minFromHour) {
            return UTCTIME_ZONE;
        }

        // "+05:30" gives 5 * 3600000 + 30 * 60000 = 19800000 ms. Negative offsets arrive with both
        // parts negative, e.g. -8 and -30.
        int offsetFromGmt = hourOffset * 60 * 60 * 1000 + minFromHour * 60 * 1000;
        // A fixed offset.
        return TimeZone.getTimeZone(java.time.ZoneOffset.ofTotalSeconds(offsetFromGmt / 1000));

    }
}
