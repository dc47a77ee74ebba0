/*
 * Parses the server's text form of an array once, in the constructor, into a list of first-level
 * elements: each is unquoted text, null, or a nested PGArray that shares the base type. Malformed
 * text is flagged rather than rejected, and every later conversion of it throws. getArray turns a
 * slice of the elements into a typed Java array. It builds a literal from the non-null texts,
 * hands it to PGArrayParser and recurses into nested levels. createResultSet exposes the same
 * slice as INDEX/VALUE rows through an inner result set, which converts lazily on the first value
 * read.
 */
package com.amazon.redshift.core;

import com.amazon.dsi.dataengine.interfaces.IArray;
import com.amazon.dsi.dataengine.interfaces.IColumn;
import com.amazon.dsi.dataengine.interfaces.IResultSet;
import com.amazon.dsi.dataengine.utilities.ColumnMetadata;
import com.amazon.dsi.dataengine.utilities.DataWrapper;
import com.amazon.dsi.dataengine.utilities.TypeMetadata;
import com.amazon.dsi.exceptions.IncorrectTypeException;
import com.amazon.redshift.exceptions.PGJDBCMessageKey;
import com.amazon.support.exceptions.ErrorException;

import java.lang.reflect.Array;
import java.nio.charset.StandardCharsets;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * An array value as the server writes it, "{1,NULL,"a b"}"; a nested level is an array of its own.
 */
public class PGArray implements IArray
{
    /**
     * The full text as given, including any dimension prefix; for a nested level it is the
     * substring from its '{' to just past its '}'. getStringRepresentation returns it and
     * conversion errors quote it.
     */
    private final String m_text;

    private final int m_baseType;

    private final String m_baseTypeName;

    /** The elements of the first level: the unquoted text, null for NULL, or a PGArray. */
    private final List<Object> m_elements;

    /** Whether the text is not a well-formed array: its elements are not to be read. */
    private boolean m_isMalformed;

    /**
     * @param text The server's text of the array, with an optional "[1:2]=" dimension prefix.
     * @param baseType The java.sql.Types code of the elements.
     */
    public PGArray(String text, int baseType, String baseTypeName)
    {
        // A fresh list is handed to the private constructor and then filled by parse, which starts
        // at the first '{' so a prefix such as "[1:2]=" is skipped.
        this(text, baseType, baseTypeName, new ArrayList<Object>());
        int start = text.indexOf('{');
        // Malformed when there is no '{', when parse returns -1, or when text follows the closing
        // brace: for "{1,2}x" parse returns 5 but the length is 6.
        m_isMalformed = 0 > start || text.length() != parse(start, m_elements);
    }

    /**
     * Used for nested levels, whose elements the enclosing parse has already read; m_isMalformed
     * stays false because any bad nested level makes the top level's parse fail instead.
     */
    private PGArray(String text, int baseType, String baseTypeName, List<Object> elements)
    {
        m_text = text;
        m_baseType = baseType;
        m_baseTypeName = baseTypeName;
        m_elements = elements;
    }

    @Override
    public IResultSet createResultSet(long index, int count)
    {
        // slice clamps index and count, so an out-of-range request gives an empty or shorter
        // result set rather than an exception.
        return new ElementResultSet(index, slice(index, count));
    }

    @Override
    public Object getArray(long index, int count) throws ErrorException
    {
        // index is 0-based: with 3 elements, index 3 gives an empty array and index 4 throws,
        // naming position 5.
        if (index > m_elements.size())
        {
            throw PGJDBCDriver.s_PostgreSQLMessages.createGeneralException(
                PGJDBCMessageKey.PG_SUBARRAY_INVALID_INDEX_ERR, String.valueOf(index + 1));
        }
        Object[] values = convert(slice(index, count));
        // When a nested level became a Java array, its class (for example Integer[]) becomes the
        // component type, so the result is Integer[][]; otherwise the base type's element class is
        // used.
        Class<?> component = null;
        for (Object value : values)
        {
            if (value instanceof Object[])
            {
                component = value.getClass();
                break;
            }
        }
        if (null == component)
        {
            component = getElementClass();
        }
        // Array.newInstance gives a typed array, so callers can cast the result to, say, Integer[]
        // instead of Object[].
        Object[] result = (Object[]) Array.newInstance(component, values.length);
        System.arraycopy(values, 0, result, 0, values.length);
        return result;
    }

    @Override
    public int getBaseType()
    {
        return m_baseType;
    }

    @Override
    public String getBaseTypeName()
    {
        return m_baseTypeName;
    }

    @Override
    public String getStringRepresentation()
    {
        return m_text;
    }

    /**
     * Reads the level whose '{' is at start into elements.
     *
     * @return The index after its '}', or -1 if the level is not closed, has an empty element, or
     *         mixes elements and nested levels.
     */
    private int parse(int start, List<Object> elements)
    {
        // element collects the current element's characters; wasQuoted keeps the value untrimmed
        // and stops it from being read as NULL; wasNested marks that a nested level ended the
        // element.
        StringBuilder element = new StringBuilder();
        boolean quoted = false;
        boolean wasQuoted = false;
        boolean wasNested = false;
        for (int i = start + 1; i < m_text.length(); i++)
        {
            char c = m_text.charAt(i);
            // A backslash takes the next character literally, inside or outside quotes; a
            // backslash that is the last character is kept as an ordinary character.
            if ('\\' == c && i + 1 < m_text.length())
            {
                element.append(m_text.charAt(++i));
            }
            else if (quoted)
            {
                if ('"' == c)
                {
                    quoted = false;
                }
                else
                {
                    element.append(c);
                }
            }
            else if ('"' == c)
            {
                quoted = wasQuoted = true;
            }
            else if ('{' == c)
            {
                List<Object> nested = new ArrayList<Object>();
                // The recursive call returns the index just past the nested '}'; setting i to end
                // - 1 lets the loop increment land on the next character.
                int end = parse(i, nested);
                if (0 > end)
                {
                    return -1;
                }
                elements.add(new PGArray(m_text.substring(i, end), m_baseType, m_baseTypeName, nested));
                wasNested = true;
                i = end - 1;
            }
            else if (',' == c || '}' == c)
            {
                // Unquoted values are trimmed, so "{ 1 , 2 }" gives "1" and "2".
                String value = wasQuoted ? element.toString() : element.toString().trim();
                boolean isEmpty = !wasQuoted && value.isEmpty();
                // After a nested level only whitespace may come before the separator. Otherwise an
                // empty unquoted element fails if a comma ends it or if elements came before it,
                // so "{}" is an empty array while "{1,}" and "{,1}" are malformed.
                if (wasNested ? !isEmpty : isEmpty && (',' == c || !elements.isEmpty()))
                {
                    return -1;
                }
                if (!isEmpty)
                {
                    // Unquoted NULL in any letter case becomes null; a quoted "NULL" stays text.
                    elements.add((!wasQuoted && "NULL".equalsIgnoreCase(value)) ? null : value);
                }
                // Each time an element ends, it is compared with the first element, so a level
                // such as "{1,{2}}" that mixes scalars and nested levels fails.
                if (!elements.isEmpty() && elements.get(0) instanceof PGArray != elements.get(elements.size() - 1) instanceof PGArray)
                {
                    return -1;
                }
                element.setLength(0);
                wasQuoted = wasNested = false;
                if ('}' == c)
                {
                    return i + 1;
                }
            }
            else
            {
                element.append(c);
            }
        }
        // The text ended before this level's closing brace.
        return -1;
    }

    private List<Object> slice(long index, int count)
    {
        // index is clamped to [0, size] and a negative count becomes 0; the end is summed as a
        // long so a huge count cannot overflow. With 3 elements, index 1 and count 10 give
        // subList(1, 3).
        int from = (int) Math.min(Math.max(index, 0), m_elements.size());
        return m_elements.subList(from, (int) Math.min((long) from + Math.max(count, 0), m_elements.size()));
    }

    /**
     * @return The elements as values of the base type's class; a nested level as a Java array.
     */
    private Object[] convert(List<Object> elements) throws ErrorException
    {
        // Checked before any element is read, so getArray and the result set's values both fail on
        // malformed text.
        if (m_isMalformed)
        {
            throw conversionError(null);
        }
        Object[] values = elements.toArray();
        boolean isText = Arrays.asList(String.class, Object.class).contains(getElementClass());
        // Collects only the non-null scalar texts: ["1", null, "3"] gives "{1,3,", and a closing
        // brace is added later; nulls and nested levels keep their places in values.
        StringBuilder literal = new StringBuilder("{");
        for (int i = 0; i < values.length; i++)
        {
            if (values[i] instanceof PGArray)
            {
                PGArray nested = (PGArray) values[i];
                // A nested level converts all of its own elements by recursing through getArray.
                values[i] = nested.getArray(0, nested.m_elements.size());
            }
            else if (null != values[i] && !isText)
            {
                literal.append(values[i]).append(',');
            }
        }
        // Nothing needs parsing when the element class is text or when no non-null scalar was
        // found, because the literal is still just "{".
        if (isText || 1 == literal.length())
        {
            return values;
        }
        byte[] bytes = literal.append('}').toString().getBytes(StandardCharsets.UTF_8);
        try
        {
            Object[] parsed = (Object[]) PGArrayParser.parseArray(bytes, m_baseType, 0, bytes.length);
            // Parsed values replace the remaining Strings in order: ["1", null, "3"] with parsed
            // [1, 3] becomes [1, null, 3].
            for (int i = 0, next = 0; i < values.length; i++)
            {
                if (values[i] instanceof String)
                {
                    values[i] = parsed[next++];
                }
            }
        }
        catch (RuntimeException e)
        {
            throw conversionError(e);
        }
        return values;
    }

    /** @return The class PGArrayParser gives the elements of the base type. */
    private Class<?> getElementClass() throws ErrorException
    {
        // Parses an empty input only to learn the component class of the array that PGArrayParser
        // makes for this base type.
        return PGArrayParser.parseArray(new byte[0], m_baseType, 0, 0).getClass().getComponentType();
    }

    private ErrorException conversionError(Exception cause)
    {
        return PGJDBCDriver.s_PostgreSQLMessages.createGeneralException(
            PGJDBCMessageKey.PG_DATA_CONVERSION_ERROR_ARRAY, m_text, cause);
    }

    /**
     * The rows INDEX (1-based) and VALUE of a slice of the elements.
     */
    private final class ElementResultSet implements IResultSet
    {
        /**
         * The index passed to createResultSet; the INDEX column is m_firstIndex + m_row + 1, so
         * with index 2 the first row shows 3.
         */
        private final long m_firstIndex;

        private final List<Object> m_slice;

        /**
         * Converted once, on the first read of the VALUE column, and shared by every row.
         */
        private Object[] m_values;

        /**
         * -1 before the first moveToNextRow; after close it equals the slice size.
         */
        private int m_row = -1;

        ElementResultSet(long index, List<Object> slice)
        {
            m_firstIndex = index;
            m_slice = slice;
        }

        private int getValueType()
        {
            // parse keeps a level either all nested or all scalar, so the first element decides
            // whether VALUE is an ARRAY column.
            return (!m_slice.isEmpty() && m_slice.get(0) instanceof PGArray) ? Types.ARRAY : m_baseType;
        }

        @Override
        public void close()
        {
            // Moving the cursor to the end makes hasMoreRows and moveToNextRow return false.
            m_row = m_slice.size();
        }

        @Override
        public void closeCursor()
        {
            close();
        }

        @Override
        public boolean getData(int column, long offset, long maxSize, DataWrapper data) throws ErrorException
        {
            if (0 == column)
            {
                // Column 0 is INDEX; it needs no conversion, so malformed text does not stop it.
                data.setInteger(m_firstIndex + m_row + 1);
                return false;
            }
            if (null == m_values)
            {
                // Nested levels are handed over as PGArray objects for an ARRAY column; scalars,
                // or any level of malformed text, go through convert.
                m_values = (Types.ARRAY == getValueType() && !m_isMalformed) ? m_slice.toArray() : convert(m_slice);
            }
            try
            {
                // Requires a current row: moveToNextRow must have returned true first.
                data.setData(getValueType(), m_values[m_row]);
            }
            catch (IncorrectTypeException e)
            {
                throw conversionError(e);
            }
            return false;
        }

        @Override
        public boolean getDataNeeded(int column)
        {
            return true;
        }

        @Override
        public int getFetchSize()
        {
            return m_slice.size();
        }

        @Override
        public long getRowCount()
        {
            return m_slice.size();
        }

        @Override
        public ArrayList<? extends IColumn> getSelectColumns() throws ErrorException
        {
            ArrayList<ColumnMetadata> columns = new ArrayList<ColumnMetadata>();
            // The first column becomes INDEX (INTEGER) and the second becomes VALUE of the element
            // or array type.
            for (int type : new int[] {Types.INTEGER, getValueType()})
            {
                ColumnMetadata column = new ColumnMetadata(TypeMetadata.createTypeMetadata(type));
                column.setName(columns.isEmpty() ? "INDEX" : "VALUE");
                column.setLabel(column.getName());
                columns.add(column);
            }
            return columns;
        }

        @Override
        public boolean hasMoreRows()
        {
            return m_row + 1 < m_slice.size();
        }

        @Override
        public boolean moveToNextRow()
        {
            // m_row is clamped at the size, so calls past the end keep returning false.
            m_row = Math.min(m_row + 1, m_slice.size());
            return m_row < m_slice.size();
        }

        @Override
        public boolean rowDeleted()
        {
            return false;
        }

        @Override
        public boolean rowInserted()
        {
            return false;
        }

        @Override
        public boolean rowUpdated()
        {
            return false;
        }

        @Override
        public void setDataNeeded(int column, boolean dataNeeded)
        {
        }

        @Override
        public void setFetchSize(int numRows)
        {
        }

        @Override
        public boolean supportsHasMoreRows()
        {
            return true;
        }
    }
}
