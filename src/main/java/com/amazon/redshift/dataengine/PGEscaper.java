package com.amazon.redshift.dataengine;

import com.amazon.antlr4.sql.escaper.AbstractStoredProcedureHelper;
import com.amazon.antlr4.sql.escaper.NoOpJDBCReplacer;
import com.amazon.antlr4.sql.escaper.PGJDBCParse;
import com.amazon.redshift.core.PGJDBCDriver;
import com.amazon.redshift.exceptions.PGJDBCMessageKey;
import com.amazon.support.exceptions.ErrorException;

/**
 * Utility class that provides access to a method for escaping JDBC escapes.
 */
public class PGEscaper
{

    /**
     * Apply the escaping
     *
     * @param query : The input query
     * @param containsCallOnly : Flag to indicate whether this is a prepared statement of the form {CALL <storedproc>}
     * @param procHelper
     * @return : Escaped query. This is null if the input query is null
     */
    public static NoOpJDBCReplacer.EscaperResult apply(String query, boolean containsCallOnly, AbstractStoredProcedureHelper procHelper) throws ErrorException
    {
        // A null query skips parsing and returns null.
        NoOpJDBCReplacer.EscaperResult escapedQuery = null;
        try
        {
            if (query != null)
            {
                escapedQuery = PGJDBCParse.escape(query, containsCallOnly, procHelper);
            }
        }
        catch (Exception e)
        {
            // ErrorExceptions from parsing pass through unchanged. Any other exception is wrapped
            // as a general error that carries its message and cause.
            if (e instanceof ErrorException)
            {
                throw (ErrorException) e;
            }
            else
            {
                throw PGJDBCDriver.s_PostgreSQLMessages
                        .createGeneralException(PGJDBCMessageKey.PG_GENERAL_ERR.name(),
                                new String[]{e.getMessage()}, e);
            }
        }
        return escapedQuery;
    }
}
