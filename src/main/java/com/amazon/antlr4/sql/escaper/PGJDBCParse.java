/*
 * Runs SQL text through the JDBC escaper lexer, the parser and PGJDBCReplacer, then exposes the
 * result as a total parameter count, rebuilt text, an unload check, split statements or a
 * statement count. Every entry point goes through escape with procedure-parameter replacement on
 * and no procedure helper, so each call reparses the input from scratch. The class keeps no state
 * beyond its two compiled patterns.
 */
package com.amazon.antlr4.sql.escaper;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.antlr.v4.runtime.ANTLRInputStream;
import org.antlr.v4.runtime.CommonTokenStream;

public class PGJDBCParse {
	/**
	 * Matches text made only of whitespace; splitQueries uses it once a trailing semicolon has
	 * been removed.
	 */
	private static final Pattern BLANKS = Pattern.compile("^\\s+\\Z");
	private static final Pattern TRAILING_BLANKS = Pattern.compile("\\s+\\Z");

	public int parameterCounter(String sql) throws Exception {
		NoOpJDBCReplacer.EscaperResult escapeResult = escape(sql, true, null);
		return escapeResult.getTotalParamCount();
	}

	/**
	 * Returns null without parsing when originalSql is null. Otherwise it lexes the characters,
	 * parses the query rule, and lets the replacer walk the tree using the same token stream the
	 * parser read.
	 */
	public static NoOpJDBCReplacer.EscaperResult escape(String originalSql, boolean replaceProcedureParams,
			AbstractStoredProcedureHelper procHelper) throws Exception {
		NoOpJDBCReplacer.EscaperResult result = null;
		if (null != originalSql) {
			char[] chars = originalSql.toCharArray();
			ANTLRInputStream inputStream = new ANTLRInputStream(chars, chars.length);

			JDBCEscaperLexer lexer = new JDBCEscaperLexer(inputStream);
			CommonTokenStream tokenStream = new CommonTokenStream(lexer);

			JDBCEscaperGrammar parser = new JDBCEscaperGrammar(tokenStream);

			JDBCEscaperGrammar.QueryContext queryTree = parser.query();
			PGJDBCReplacer visitor = new PGJDBCReplacer(tokenStream, replaceProcedureParams, procHelper);

			result = visitor.replace(queryTree);
		}
		return result;
	}

	/**
	 * Joins the rebuilt text of every statement in order, adding no separator between them.
	 * Returns null, not an empty string, when there are no statements.
	 */
	public static String apply(String originalSql) throws Exception {
		NoOpJDBCReplacer.EscaperResult ret = escape(originalSql, true, null);
		List<ProcessedStatement> statements = ret.getStatements();
		if (null != statements && statements.size() > 0) {
			StringBuilder sb = new StringBuilder();
			for (ProcessedStatement stmt : statements) {
				sb.append(stmt.getStatementText());
			}
			return sb.toString();
		}
		return null;
	}

	public static boolean isUnloadStatement(String originalSql) throws Exception {
		boolean rc = false;

		NoOpJDBCReplacer.EscaperResult ret = escape(originalSql, true, null);
		List<ProcessedStatement> statements = ret.getStatements();
		if (null != statements && statements.size() > 0) {
			for (ProcessedStatement stmt : statements) {
				if (stmt.getIsUnload()) {
					rc = true;
					break;
				}
			}
		}
		return rc;
	}

	/**
	 * Each statement first loses its trailing whitespace, then one trailing semicolon, and empty
	 * or whitespace-only results are dropped. For example, "SELECT 1;  " becomes "SELECT 1", while
	 * "  ;" becomes "  " and is skipped. Whitespace before a removed semicolon is kept, so "SELECT
	 * 1 ;" yields "SELECT 1 ".
	 */
	public static List<String> splitQueries(String originalSql) throws Exception {
		List<String> rc = new ArrayList<>();
		Matcher m = null;
		String statementString = null;

		NoOpJDBCReplacer.EscaperResult ret = escape(originalSql, true, null);
		List<ProcessedStatement> statements = ret.getStatements();
		if (null != statements && statements.size() > 0) {
			for (ProcessedStatement stmt : statements) {
				statementString = stmt.getStatementText();

				m = TRAILING_BLANKS.matcher(statementString);
				statementString = m.replaceFirst("");

				if (!statementString.isEmpty() && ';' == statementString.charAt(statementString.length() - 1)) {
					statementString = statementString.substring(0, statementString.length() - 1);
				}

				m = BLANKS.matcher(statementString);
				if (!m.find() && !statementString.isEmpty()) {
					rc.add(statementString);
				}
			}
		}
		return rc;
	}

	/**
	 * Counts every statement the replacer produced, including blank ones that splitQueries drops,
	 * so the two counts can differ.
	 */
	public static int stmtsCounter(String originalSql) throws Exception {
		int rc = 0;

		NoOpJDBCReplacer.EscaperResult ret = escape(originalSql, true, null);
		List<ProcessedStatement> statements = ret.getStatements();
		if (null != statements) {
			rc = statements.size();
		}
		return rc;
	}
}
