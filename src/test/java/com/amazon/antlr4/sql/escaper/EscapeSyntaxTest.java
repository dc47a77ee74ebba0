/*
 * Tests for PGJDBCParse, which rewrites JDBC escape clauses (scalar functions, date and time
 * literals, outer joins, LIKE escapes, limits and calls) into the server's own SQL. It also
 * numbers each ? marker as $1, $2 and so on. Text inside quotes, dollar quotes and comments is
 * left unchanged. The tests also cover splitting a text into statements, counting markers and
 * statements, and spotting unload statements. Every call is static except parameterCounter, which
 * needs an instance, so the tests share no state.
 */
package com.amazon.antlr4.sql.escaper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Job 8: JDBC escapes rewritten by PGJDBCParse, as PGJDBCReplacer says it writes them.
 */
public class EscapeSyntaxTest
{
    @Test
    public void rewritesEscapesInOneStatement() throws Exception
    {
        // The three escapes are each rewritten in place, and the text around them is kept as it
        // was.
        assertEquals(
            "select ABS(-1), UPPER('a'), (EXTRACT(month FROM (d)::date)::int) from t",
            PGJDBCParse.apply("select {fn abs(-1)}, {fn ucase('a')}, {fn month(d)} from t"));
    }

    @Test
    public void scalarFunctionRewrites() throws Exception
    {
        // upper-cased as written, renamed, rebuilt with arguments moved, cast, and no rule of its own
        assertEquals("x ABS(1)", PGJDBCParse.apply("x{fn abs(1)}"));
        assertEquals("select LN(2)", PGJDBCParse.apply("select {fn log(2)}"));
        // With a start position, the search runs on the substring from that position, and a hit is
        // shifted back by start - 1: SUBSTRING('abcb' from 3) is 'cb', 'b' is found at 2, and 2 +
        // 3 - 1 = 4, the second b in 'abcb'. A miss stays 0.
        assertEquals("select (CASE STRPOS(SUBSTRING('abcb' from ((3)::int)), 'b') WHEN 0 THEN 0"
            + " ELSE STRPOS(SUBSTRING('abcb' from ((3)::int)), 'b') + ((3)::int) - 1 END)",
            PGJDBCParse.apply("select {fn locate('b', 'abcb', 3)}"));
        // Without a start position no CASE is needed, and the arguments simply swap places.
        assertEquals("select STRPOS('abcb', 'b')", PGJDBCParse.apply("select {fn locate('b', 'abcb')}"));
        assertEquals("select REPEAT(' ', 3)", PGJDBCParse.apply("select {fn space(3)}"));
        assertEquals("select CURRENT_DATE as d", PGJDBCParse.apply("select {fn curdate()} as d"));
        assertEquals("select CAST(1 AS int)", PGJDBCParse.apply("select {fn convert(1, SQL_INTEGER)}"));
        // EXTRACT(dow) counts Sunday as 0, so adding 1 gives JDBC's numbering, where Sunday is 1.
        assertEquals("select ((EXTRACT(dow FROM (d)::date)) + 1 )", PGJDBCParse.apply("select {fn dayofweek(d)}"));
        // A function with no rule of its own passes through with its name and case unchanged.
        assertEquals("select length('abc')", PGJDBCParse.apply("select {fn length('abc')}"));
    }

    @Test
    public void literalsJoinsLikeEscapeAndLimit() throws Exception
    {
        assertEquals("select date '2020-01-02', time '10:11:12', timestamp '2020-01-02 10:11:12.5'",
            PGJDBCParse.apply("select {d '2020-01-02'}, {t '10:11:12'}, {ts '2020-01-02 10:11:12.5'}"));
        assertEquals("select * from t1 left outer join t2 on t1.a = t2.a",
            PGJDBCParse.apply("select * from {oj t1 left outer join t2 on t1.a = t2.a}"));
        assertEquals("select * from t where a like 'x\\_%' escape '\\'",
            PGJDBCParse.apply("select * from t where a like 'x\\_%' {escape '\\'}"));
        assertEquals("select * from t limit 10", PGJDBCParse.apply("select * from t {limit 10}"));
    }

    @Test
    public void callsAndParameterMarkers() throws Exception
    {
        // Markers are renumbered in order of appearance.
        assertEquals("call p($1, $2)", PGJDBCParse.apply("{call p(?, ?)}"));
        // The leading return marker is dropped, so the only argument marker becomes $1.
        assertEquals("call f($1)", PGJDBCParse.apply("{? = call f(?)}"));
        // A call written without parentheses gets an empty argument list.
        assertEquals("call p()", PGJDBCParse.apply("{call p}"));
        assertEquals("select 1 where a = $1 and b = $2", PGJDBCParse.apply("select 1 where a = ? and b = ?"));
        // the return marker is not a parameter of the statement
        assertEquals(1, new PGJDBCParse().parameterCounter("{? = call f(?)}"));
        // Markers are counted across every statement of the text, not just the first.
        assertEquals(3, new PGJDBCParse().parameterCounter("insert into t values (?, ?); select ?"));
    }

    @Test
    public void quotesAndCommentsAreLeftAlone() throws Exception
    {
        // The escapes sit in a block comment, a string literal, a line comment and a double-quoted
        // identifier, so none of them may be rewritten.
        String sql = "/* {fn abs(1)} */ select '{fn abs(1)}' -- {d '2020-01-01'}\n, \"{d\"";
        assertEquals(sql, PGJDBCParse.apply(sql));
        String body = "create function f() returns int as $$ select 1; $$ language sql";
        // The semicolon inside the dollar-quoted body does not end the statement.
        assertEquals(List.of(body), PGJDBCParse.splitQueries(body));
    }

    @Test
    public void splitsStatements() throws Exception
    {
        // A trailing semicolon and blanks add no empty statement, and each part is rewritten as
        // well as split.
        assertEquals(List.of("select 1", "select ABS(2)"),
            PGJDBCParse.splitQueries("select 1; select {fn abs(2)};  "));
        assertEquals(2, PGJDBCParse.stmtsCounter("select 1; select 2"));
        assertTrue(PGJDBCParse.isUnloadStatement("unload ('select 1') to 'x'"));
        // The word inside a string literal does not make a statement an unload.
        assertFalse(PGJDBCParse.isUnloadStatement("select 'unload'"));
    }
}
