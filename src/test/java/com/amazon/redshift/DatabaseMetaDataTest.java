/*
 * Tests DatabaseMetaData against the schema job9, which is built once before all tests on a shared
 * connection and closed after them. The schema holds a primary key, a foreign key, a unique key
 * and an index, a view, an inheriting table, grants and a revoke, a composite type, a procedure,
 * and functions with in, out, inout and table parameters, so each metadata call has known rows to
 * report. rows() flattens a result into strings of chosen columns joined by "|". Each expected
 * answer is therefore a list literal, compared in the order the driver returns the rows.
 */
package com.amazon.redshift;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.StringJoiner;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Job 9: DatabaseMetaData answers from the server's catalog, over the schema job9.
 */
public class DatabaseMetaDataTest
{
    /**
     * Shared by every test in the class; opened in makeSchema and closed in close.
     */
    private static Connection s_connection;

    private static DatabaseMetaData s_metadata;

    @BeforeAll
    public static void makeSchema() throws SQLException
    {
        s_connection = LocalServer.connect();
        try (Statement statement = s_connection.createStatement())
        {
            // The whole script runs as one multi-statement execute. Dropping job9 with cascade
            // first lets a rerun start from an empty schema.
            statement.execute("drop schema if exists job9 cascade; create schema job9;"
                + "create table job9.parent (id int primary key, name varchar(20) not null);"
                + "create index parent_name on job9.parent (name);"
                + "create table job9.child (id serial primary key,"
                + " parent_id int references job9.parent on delete cascade, note text);"
                + "create view job9.v as select id, name from job9.parent;"
                + "create function job9.f(a int) returns int language sql as 'select a';"
                + "create procedure job9.p(x int, inout y text, out z int) language plpgsql as 'begin z := x; end';"
                + "grant select, insert on job9.parent to md5_user;"
                + "create table job9.a_b (k int unique); create table job9.axb () inherits (job9.a_b);"
                + "grant select, update on job9.axb to public; grant references on job9.axb to md5_user;"
                + "revoke all on job9.child from postgres;"
                + "create type job9.pt as (x int);"
                + "create function job9.g(int, out o text, inout io int) language sql as 'select ''a''::text, $2';"
                + "create function job9.t(n int) returns table (r int) language sql as 'select n'");
        }
        s_metadata = s_connection.getMetaData();
    }

    @AfterAll
    public static void close() throws SQLException
    {
        s_connection.close();
    }

    /**
     * @return The rows of the result, each the values of the columns joined by "|".
     */
    private static List<String> rows(ResultSet result, String... columns) throws SQLException
    {
        List<String> rows = new ArrayList<String>();
        // try (result) closes the result set even when getString throws, so callers pass freshly
        // opened results and never reuse them.
        try (result)
        {
            while (result.next())
            {
                StringJoiner row = new StringJoiner("|");
                // With no columns given, each row becomes an empty string, so rows(result) alone
                // just shows whether there are any rows.
                for (String column : columns)
                {
                    // getString gives null for SQL NULL, and StringJoiner adds that as the text
                    // null, as in note|12|null.
                    row.add(result.getString(column));
                }
                rows.add(row.toString());
            }
        }
        return rows;
    }

    @Test
    public void everyCallAnswersFromTheServer() throws SQLException
    {
        DatabaseMetaData m = s_metadata;
        assertEquals("PostgreSQL", m.getDatabaseProductName());
        // The product version must start with the major version and a dot, for example 16.2 with
        // major version 16.
        assertTrue(m.getDatabaseProductVersion().startsWith(m.getDatabaseMajorVersion() + "."));
        assertTrue(m.getNumericFunctions().contains("ABS") && m.getStringFunctions().contains("CONCAT")
            && m.getTimeDateFunctions().contains("NOW") && m.getSystemFunctions().contains("USER"));
        assertEquals(List.of("test"), rows(m.getCatalogs(), "TABLE_CAT"));
        assertEquals(List.of("job9|test"), rows(m.getSchemas("test", "job9"), "TABLE_SCHEM", "TABLE_CATALOG"));
        assertTrue(rows(m.getTableTypes(), "TABLE_TYPE").containsAll(List.of("TABLE", "VIEW")));
        // Names come back sorted, with the view typed VIEW; axb is listed as a plain table even
        // though it inherits a_b.
        assertEquals(List.of("a_b|TABLE", "axb|TABLE", "child|TABLE", "parent|TABLE", "v|VIEW"),
            rows(m.getTables(null, "job9", "%", new String[] {"TABLE", "VIEW"}), "TABLE_NAME", "TABLE_TYPE"));
        // 4 and 12 are Types.INTEGER and VARCHAR. note, being text, has no size, so COLUMN_SIZE is
        // null, and only the serial id counts as autoincrement.
        assertEquals(List.of("id|4|10|NO|YES", "parent_id|4|10|YES|NO", "note|12|null|YES|NO"),
            rows(m.getColumns(null, "job9", "child", null),
                "COLUMN_NAME", "DATA_TYPE", "COLUMN_SIZE", "IS_NULLABLE", "IS_AUTOINCREMENT"));
        assertEquals(List.of("id|1|parent_pkey"),
            rows(m.getPrimaryKeys(null, "job9", "parent"), "COLUMN_NAME", "KEY_SEQ", "PK_NAME"));
        // Imported, exported and cross-reference keys describe the single foreign key from one end
        // or both, so all three give the same row. DELETE_RULE 0 is importedKeyCascade, from on
        // delete cascade.
        for (ResultSet keys : List.of(m.getImportedKeys(null, "job9", "child"),
            m.getExportedKeys(null, "job9", "parent"), m.getCrossReference(null, "job9", "parent", null, "job9", "child")))
        {
            assertEquals(List.of("parent|id|child|parent_id|1|0|parent_pkey"), rows(keys, "PKTABLE_NAME", "PKCOLUMN_NAME",
                "FKTABLE_NAME", "FKCOLUMN_NAME", "KEY_SEQ", "DELETE_RULE", "PK_NAME"));
        }
        // Asking only for unique indexes leaves out the index on name, so only parent_pkey
        // remains, in ascending order.
        assertEquals(List.of("parent_pkey|id|A"),
            rows(m.getIndexInfo(null, "job9", "parent", true, false), "INDEX_NAME", "COLUMN_NAME", "ASC_OR_DESC"));
        assertEquals(List.of("id|4"), rows(m.getBestRowIdentifier(null, "job9", "parent",
            DatabaseMetaData.bestRowSession, false), "COLUMN_NAME", "DATA_TYPE"));
        // ctid, the physical location of a row, is the column that changes whenever the row is
        // updated.
        assertEquals(List.of("ctid"), rows(m.getVersionColumns(null, "job9", "parent"), "COLUMN_NAME"));
        assertTrue(rows(m.getTablePrivileges(null, "job9", "parent"), "GRANTEE", "PRIVILEGE")
            .containsAll(List.of("md5_user|INSERT", "md5_user|SELECT")));
        // The column pattern n% matches only name; rows for grantees other than md5_user are
        // filtered out before comparing.
        assertEquals(List.of("name|md5_user|INSERT", "name|md5_user|SELECT"),
            rows(m.getColumnPrivileges(null, "job9", "parent", "n%"), "COLUMN_NAME", "GRANTEE", "PRIVILEGE")
                .stream().filter(row -> row.contains("md5_user")).collect(Collectors.toList()));
        assertTrue(rows(m.getTypeInfo(), "TYPE_NAME", "DATA_TYPE").contains("int4|4"));
        // PROCEDURE_TYPE 1 is procedureNoResult and 2 procedureReturnsResult, so the procedure p
        // returns nothing while the functions return a value.
        assertEquals(List.of("f|2", "g|2", "p|1", "t|2"),
            rows(m.getProcedures(null, "job9", "%"), "PROCEDURE_NAME", "PROCEDURE_TYPE"));
        // COLUMN_TYPE 1, 2 and 4 are procedureColumnIn, InOut and Out; y, declared text, is
        // reported as VARCHAR 12.
        assertEquals(List.of("x|1|4", "y|2|12", "z|4|4"),
            rows(m.getProcedureColumns(null, "job9", "p", null), "COLUMN_NAME", "COLUMN_TYPE", "DATA_TYPE"));
        // p is not a function and is left out; t returns a table, so its FUNCTION_TYPE is 2
        // against 1 for f and g.
        assertEquals(List.of("f|1", "g|1", "t|2"),
            rows(m.getFunctions(null, "job9", "%"), "FUNCTION_NAME", "FUNCTION_TYPE"));
        // The return value comes first as functionReturn 4, then the parameter a as
        // functionColumnIn 1.
        assertEquals(List.of("returnValue|4", "a|1"),
            rows(m.getFunctionColumns(null, "job9", "f", "%"), "COLUMN_NAME", "COLUMN_TYPE"));
        // 2002 is Types.STRUCT, for the composite type pt.
        assertEquals(List.of("pt|2002"), rows(m.getUDTs(null, "job9", "%", null), "TYPE_NAME", "DATA_TYPE"));
        assertEquals(List.of(), rows(m.getSuperTypes(null, "job9", "%"), "SUPERTYPE_NAME"));
        // Table inheritance shows as axb with the supertable a_b, while no type has a supertype.
        assertEquals(List.of("axb|a_b"), rows(m.getSuperTables(null, "job9", "%"), "TABLE_NAME", "SUPERTABLE_NAME"));
        assertEquals(List.of("x|4"), rows(m.getAttributes(null, "job9", "pt", "%"), "ATTR_NAME", "DATA_TYPE"));
        assertEquals(List.of("ctid"), rows(m.getPseudoColumns(null, "job9", "parent", "ct%"), "COLUMN_NAME"));
        assertTrue(rows(m.getClientInfoProperties(), "NAME").contains("ApplicationName"));
    }

    @Test
    public void filtersAndPatternsAreHonoured() throws SQLException
    {
        DatabaseMetaData m = s_metadata;
        // In a pattern, _ matches any one character, so job_ matches job9, and a_b matches both
        // a_b and axb. The escaped a\_b matches only the literal underscore.
        assertEquals(List.of("a_b", "axb"), rows(m.getTables(null, "job_", "a_b", null), "TABLE_NAME"));
        assertEquals(List.of("a_b"), rows(m.getTables(null, "job9", "a\\_b", null), "TABLE_NAME"));
        assertEquals(List.of("parent"), rows(m.getTables(null, "job9", "p%", new String[] {"TABLE"}), "TABLE_NAME"));
        // A column name pattern selects a single parameter of p.
        assertEquals(List.of("y"), rows(m.getProcedureColumns(null, "job9", "p", "y"), "COLUMN_NAME"));
        // With unique false, every index is listed, unique ones first because rows are ordered by
        // NON_UNIQUE.
        assertEquals(List.of("false|parent_pkey", "true|parent_name"),
            rows(m.getIndexInfo(null, "job9", "parent", false, true), "NON_UNIQUE", "INDEX_NAME"));
        // k, the only unique column of a_b, is nullable, so it is reported as a best row
        // identifier only when nullable columns are allowed.
        assertEquals(List.of(), rows(m.getBestRowIdentifier(null, "job9", "a_b", 0, false), "COLUMN_NAME"));
        assertEquals(List.of("k"), rows(m.getBestRowIdentifier(null, "job9", "a_b", 0, true), "COLUMN_NAME"));
        // What the server does not have gives no rows, under the call's columns.
        ResultSet[] none = {m.getTables("nodb", "job9", "%", null), m.getTables(null, "job9", "%", new String[0]),
            m.getColumns(null, "nosuch", "%", "%"), m.getPrimaryKeys(null, "job9", "nosuch"),
            m.getImportedKeys(null, "job9", "parent"), m.getUDTs(null, "job9", "%", new int[] {Types.DISTINCT})};
        // These counts pair by index with none: getTables gives 10 columns twice, getColumns 24,
        // getPrimaryKeys 6, getImportedKeys 14 and getUDTs 7. The unknown catalog, the empty types
        // array, the missing schema or table, parent importing no keys, and a DISTINCT filter with
        // no match all give an empty result.
        int[] columnCounts = {10, 10, 24, 6, 14, 7};
        for (int i = 0; i < none.length; i++)
        {
            assertEquals(columnCounts[i], none[i].getMetaData().getColumnCount());
            assertEquals(List.of(), rows(none[i]));
        }
    }

    /**
     * An owner with no access list holds every privilege; else each letter of each entry is a row,
     * and an empty list has none.
     */
    @Test
    public void tablePrivilegesExpandTheAccessList() throws SQLException
    {
        // The seven privileges come back in this fixed order.
        assertEquals(List.of("SELECT", "UPDATE", "INSERT", "DELETE", "RULE", "REFERENCES", "TRIGGER"),
            rows(s_metadata.getTablePrivileges(null, "job9", "a\\_b"), "PRIVILEGE"));
        List<String> grants = rows(s_metadata.getTablePrivileges(null, "job9", "axb"), "GRANTOR", "GRANTEE", "PRIVILEGE");
        // axb's access list holds the owner's own entries plus those granted to PUBLIC and
        // md5_user, all with postgres as grantor.
        assertTrue(grants.containsAll(List.of("postgres|PUBLIC|UPDATE", "postgres|md5_user|REFERENCES",
            "postgres|postgres|SELECT", "postgres|postgres|TRIGGER")));
        assertEquals(List.of("postgres|PUBLIC|SELECT", "postgres|PUBLIC|UPDATE", "postgres|md5_user|REFERENCES"),
            grants.stream().filter(row -> !row.contains("|postgres|")).collect(Collectors.toList()));
        // child, whose owner revoked all of its own rights, is left with an empty access list and
        // so gives no rows, unlike parent.
        List<String> tables = rows(s_metadata.getTablePrivileges(null, "job9", "%"), "TABLE_NAME");
        assertTrue(tables.contains("parent") && !tables.contains("child"), tables.toString());
    }

    @Test
    public void procedureColumnModes() throws SQLException
    {
        String[] columns = {"COLUMN_NAME", "COLUMN_TYPE", "ORDINAL_POSITION"};
        // ORDINAL_POSITION counts the parameters from 1, and the unnamed first parameter is listed
        // as $1. Procedure columns give out as procedureColumnOut 4 and a table column as
        // procedureColumnResult 3, while function columns give them as functionColumnOut 3 and
        // functionColumnResult 5.
        assertEquals(List.of("$1|1|1", "o|4|2", "io|2|3"), rows(s_metadata.getProcedureColumns(null, "job9", "g", null), columns));
        assertEquals(List.of("$1|1|1", "o|3|2", "io|2|3"), rows(s_metadata.getFunctionColumns(null, "job9", "g", null), columns));
        assertEquals(List.of("n|1|1", "r|3|2"), rows(s_metadata.getProcedureColumns(null, "job9", "t", null), columns));
        assertEquals(List.of("n|1|1", "r|5|2"), rows(s_metadata.getFunctionColumns(null, "job9", "t", null), columns));
    }

    @Test
    public void typeInfoRows() throws SQLException
    {
        // varchar and timestamp take a quote as their literal prefix and bytea takes 0x. DATA_TYPE
        // -4, 93 and 2 are LONGVARBINARY, TIMESTAMP and NUMERIC; SEARCHABLE 3, 2 and 0 are
        // typeSearchable, typePredBasic and typePredNone.
        List<String> types = rows(s_metadata.getTypeInfo(), "TYPE_NAME", "DATA_TYPE", "PRECISION", "LITERAL_PREFIX",
            "NULLABLE", "CASE_SENSITIVE", "SEARCHABLE", "UNSIGNED_ATTRIBUTE", "MAXIMUM_SCALE", "NUM_PREC_RADIX");
        assertTrue(types.containsAll(List.of("varchar|12|510|'|1|true|3|null|null|null",
            "int4|4|10|null|1|false|2|false|0|10", "numeric|2|38|null|1|false|2|false|38|10",
            "timestamp|93|29|'|1|false|3|true|6|10", "bytea|-4|2147483000|0x|1|false|0|null|null|null")), types.toString());
    }
}
