package com.amazon.antlr4.sql.escaper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTree;
import org.antlr.v4.runtime.tree.TerminalNode;

import com.amazon.antlr4.sql.escaper.JDBCEscaperGrammar.*;

/**
 * <p>PGJDBCReplacer is an extension of a listener for parse tree events
 * generated for a CALL statement in JDBC syntax. Its visitor functions
 * generate standard SQL text and add it to the string builder
 * in parser base class, that underlies the returned string. The
 * visitor methods process the leaf and compound nodes using an
 * inorder traversal of the parse tree. The methods are devised by
 * mapping equivalent SQL statements, created by parsing the SQL
 * statement in JDBC escape syntax, against those without. Each
 * visitor method represents the semantics for the corresponding
 * JDBC escape syntax. There are methods defined for nodes with equivalent
 * syntax.
 * </p>
 */
public class PGJDBCReplacer extends NoOpJDBCReplacer {
    private static final String DATE = "date";
    private static final String TIME = "time";
    private static final int OUTPUT = 4;

    protected static final char COMMA = ',';

    /**
     * visitCallProc derives each statement's call-or-SELECT choice from this setting.
     */
    private boolean m_callAsCall = true;

    private Exception m_errorWhileGettingSPInfo = null;

    private boolean m_paramMarkerAsCallArg = false;

    /**
     * Constructs an instance of the JDBC to standard SQL listener.
     *
     * @param tokens                   the tokens from the token stream for this walk of the parse tree.
     * @param callAsCall               indicates how to invoke stored procedures/functions.
     * @param storedProcedureArgHelper Stored procedure helper.
     */
    public PGJDBCReplacer(CommonTokenStream tokens, boolean callAsCall,
                          AbstractStoredProcedureHelper storedProcedureArgHelper) {

        super(tokens);
        m_callAsCall = callAsCall;
        // A null helper leaves the helper set in the base class in place.
        if (null != storedProcedureArgHelper) {
            m_storedProcedureHelper = storedProcedureArgHelper;
        }
    }

    /**
     * Prints the parameter marker, escaper substitutes the "?" with corresponding
     * PostgreSQL style parameter marker ("$" + ordinal position).
     */
    @Override
    public void printParam(ParamContext ctx) {
        // Only the last character of the marker text is replaced and everything before it is kept.
        // With m_paramCount 3, "?" becomes "$3".
        String origParamMarker = ctx.getText();
        String paramMarker = "$" + m_paramCount;
        m_statementBuilder.append(origParamMarker);
        m_statementBuilder.replace(m_statementBuilder.length() - 1, m_statementBuilder.length(), paramMarker);
    }

    /**
     * Rewrites a procedure call; when it is not kept as a call it is
     * emitted as a SELECT ... AS RESULT.
     */
    @Override
    public Void visitCallProc(CallProcContext ctx) {
        // Per-call state. Both fields are read at the end of this method and by visitArgumentList,
        // so they are cleared before each call.
        m_errorWhileGettingSPInfo = null;
        m_paramMarkerAsCallArg = false;
        // If the lookup throws, the configured m_callAsCall is used unchanged.
        boolean callAsCall = m_callAsCall;
        try {
            retrieveProcedureInfo(ctx.procName());
            if (m_IsInEscapeSequence) {
                // Inside an escape with call-as-call configured, functions still go through SELECT
                // and procedures stay calls.
                if (m_callAsCall) {
                    callAsCall = !m_storedProcedureHelper.m_isFunction;
                } else { // EXECUTE could be SP or Function
                    // Only a procedure with at most one output parameter stays a call. Functions
                    // and procedures with several output parameters go through SELECT.
                    if (!m_storedProcedureHelper.m_isFunction
                            && m_storedProcedureHelper.m_outputParamCount <= 1) {
                        callAsCall = true;
                    }
                }
            } else {
                // Outside an escape sequence the statement is always kept as a call.
                callAsCall = true;
            }
        } catch (Exception e) {
            // Remember the error; it only becomes fatal if parameter markers or a return parameter need the info
            m_errorWhileGettingSPInfo = e;
        }

        // not called as a call: invoke through a SELECT
        if (!callAsCall) {
            m_statementBuilder.append("SELECT ");
        }

        for (int idx = 0; idx < ctx.getChildCount(); idx++) {
            ParseTree child = ctx.getChild(idx);

            if (!callAsCall && child instanceof TerminalNode) {
                // the CALL keyword is left out of the SELECT form
                if (((TerminalNode) child).getSymbol().getType() == JDBCEscaperGrammar.CALL) {
                    continue;
                }
            }
            // otherwise just append
            visit(child);
        }

        // Without an argument list nothing needs the procedure information, so empty parentheses
        // are written and any lookup error is dropped. It then cannot become fatal, even with a
        // return parameter.
        if (null == ctx.argumentList()) {
            m_statementBuilder.append("()");
            m_errorWhileGettingSPInfo = null;
        }

        if (!callAsCall) {
            m_statementBuilder.append(" AS RESULT");
        }

        // A lookup failure is fatal only when markers had to be mapped or a return parameter was
        // declared. Calls with only literal arguments still succeed.
        if ((m_paramMarkerAsCallArg || m_storedProcedureHelper.m_hasReturnParameter)
                && null != m_errorWhileGettingSPInfo) {
            m_fatalError = m_errorWhileGettingSPInfo;
        }

        // This runs even after a failed lookup. A positive output count afterwards marks the
        // statement as containing a call with output parameters.
        m_storedProcedureHelper.finalizeParamsList();
        if (0 < m_storedProcedureHelper.m_outputParamCount) {
            m_containsCallWithOutputParam = true;
        }

        return null;
    }

    /**
     * Marks the call as having a return parameter and emits only the hidden
     * tokens around the return argument.
     *
     * @param ctx the return argument
     * @return null
     */
    @Override
    public Void visitReturnArg(ReturnArgContext ctx) {
        // The marker and equal sign themselves are not written. Only the blanks and comments
        // around the marker and after the equal sign are kept, in source order. The flag is read
        // later by visitArgumentList and visitCallProc.
        m_storedProcedureHelper.m_hasReturnParameter = true;
        addHiddenTokens(ctx.param(), hiddenTokenSide.LEFT, true);
        addHiddenTokens(ctx.param(), hiddenTokenSide.RIGHT, true);
        addHiddenTokens(ctx.EQUAL(), hiddenTokenSide.RIGHT, true);

        return null;
    }

    @Override
    public Void visitArgumentList(ArgumentListContext ctx) {
        if (!(ctx.getParent() instanceof CallProcContext)) {
            return super.visitArgumentList(ctx);
        }

        ParseTree child;
        int idx = 0;

        // argNum indexes the helper's parameter list. For a function whose first output parameter
        // is at index 0 (the return value), the first written argument maps to index 1, so
        // counting starts there.
        int argNum = 0;
        if (m_storedProcedureHelper.m_isFunction
                && m_storedProcedureHelper.m_firstOutputParameter == 0) {
            argNum++;
        }
        while (idx < ctx.getChildCount()) {
            child = ctx.getChild(idx);
            if (child instanceof ArgContext) {
                if (0 < child.getChildCount()
                        && !(child.getChild(0) instanceof ParamContext)) {
                    // A literal argument fills its parameter, so that entry is removed from the
                    // helper's list. argNum is stepped back so that the increment below leaves it
                    // on the same index, which now holds the next parameter. Without a successful
                    // lookup the list is left alone and the literal is only copied.
                    if (null == m_errorWhileGettingSPInfo) {
                        m_storedProcedureHelper.removeParamWithValue(argNum);
                        argNum--;
                    }
                    visit(child);
                } else {
                    // parameter marker argument
                    m_paramMarkerAsCallArg = true;
                    // Without procedure information a marker cannot be matched to a parameter
                    // mode, so the rest of the list is not written. visitCallProc then turns the
                    // stored lookup error into the fatal error, because m_paramMarkerAsCallArg is
                    // now set.
                    if (null != m_errorWhileGettingSPInfo) {
                        return null;
                    }
                    boolean goodArgFound = false;
                    // output parameters are not passed; the one bound to the return
                    // argument is skipped, for the others the preceding comma is dropped
                    while (!goodArgFound) {
                        AbstractStoredProcedureHelper.ParamInfo paramInfo = m_storedProcedureHelper
                                .getArg(argNum);
                        // A null entry, an index past the known parameters, falls through and is
                        // written like an input parameter.
                        if (null != paramInfo && paramInfo.m_paramMode == OUTPUT) {
                            if (paramInfo.m_paramMode == OUTPUT
                                    && m_storedProcedureHelper.m_hasReturnParameter
                                    && argNum == m_storedProcedureHelper.m_firstOutputParameter) {
                                // skip it and look at the next parameter
                                argNum++;
                                continue;
                            }

                            // An output parameter other than the one bound to the return argument
                            // is not passed. Its marker is never visited, and the comma already
                            // written before it is removed.
                            if (',' == m_statementBuilder.charAt(m_statementBuilder.length() - 1)) {
                                m_statementBuilder.deleteCharAt(m_statementBuilder.length() - 1);
                            }
                            goodArgFound = true;
                            continue;
                        }
                        // Up to the first input parameter, a comma left behind by skipped output
                        // parameters would sit right after "(", so it is dropped before the
                        // marker. Example: for p(OUT, IN) written as (?, ?), the first marker is
                        // skipped and the comma after it is removed, so only the second marker
                        // follows "(".
                        if (argNum <= m_storedProcedureHelper.m_firstInputParameter) {
                            if (',' == m_statementBuilder.charAt(m_statementBuilder.length() - 1)) {
                                m_statementBuilder.deleteCharAt(m_statementBuilder.length() - 1);
                            }
                        }
                        visit(child);
                        goodArgFound = true;
                    }
                }
                argNum++;
            } else {
                visit(child);
            }
            idx++;
        }

        return null;
    }

    @Override
    public Void visitDateLiteral(DateLiteralContext ctx) {
        m_statementBuilder.append(DATE);
        m_statementBuilder.append(" ");
        // In unload mode one extra quote is added on each side of the literal token, matching the
        // doubled quoting used in visitDayName.
        if (m_isUnload) {
            m_statementBuilder.append("'");
        }
        visit(ctx.DATE_LITERAL());
        if (m_isUnload) {
            m_statementBuilder.append("'");
        }
        return null;
    }

    @Override
    public Void visitTimeLiteral(TimeLiteralContext ctx) {
        m_statementBuilder.append(TIME);
        m_statementBuilder.append(" ");
        if (m_isUnload) {
            m_statementBuilder.append("'");
        }
        visit(ctx.TIME_LITERAL());
        if (m_isUnload) {
            m_statementBuilder.append("'");
        }
        return null;
    }

    @Override
    public Void visitTimestampLiteral(TimestampLiteralContext ctx) {
        m_statementBuilder.append("timestamp ");
        if (m_isUnload) {
            m_statementBuilder.append("'");
        }
        visit(ctx.TIMESTAMP_LITERAL());
        if (m_isUnload) {
            m_statementBuilder.append("'");
        }
        return null;
    }

    /*
     * Numeric functions
     */
    @Override
    public Void visitLog(LogContext ctx) {
        addFunctionNameWithHiddenTokens(ctx, "LN");
        buildScalarFnArgumentList(ctx);
        return null;
    }

    @Override
    public Void visitLog10(Log10Context ctx) {
        addFunctionNameWithHiddenTokens(ctx, "LOG");
        buildScalarFnArgumentList(ctx);
        return null;
    }

    @Override
    public Void visitTruncate(TruncateContext ctx) {
        addFunctionNameWithHiddenTokens(ctx, "TRUNC");
        buildScalarFnArgumentList(ctx);
        return null;
    }

    /*
     * String functions
     */
    @Override
    public Void visitPosition_octets(Position_octetsContext ctx) {
        addFunctionNameWithHiddenTokens(ctx, "OCTETINDEX");
        visit(ctx.LPAREN());
        int argStart = m_statementBuilder.length();
        // The arguments are written in reverse order. A leading blank on the first one written is
        // removed so it does not follow the opening parenthesis.
        visit(ctx.arg(1));
        if (' ' == m_statementBuilder.charAt(argStart)) {
            m_statementBuilder.deleteCharAt(argStart);
        }
        m_statementBuilder.append(", ");
        visit(ctx.arg(0));
        visit(ctx.RPAREN());
        return null;
    }

    @Override
    public Void visitChar_fn(Char_fnContext ctx) {
        addFunctionNameWithHiddenTokens(ctx, "CHR");
        buildScalarFnArgumentList(ctx);
        return null;
    }

    @Override
    public Void visitCharLength(CharLengthContext ctx) {
        addFunctionNameWithHiddenTokens(ctx, "LEN");
        // The parentheses are written fresh, so blanks and comments inside the original ones are
        // not kept.
        m_statementBuilder.append("(");
        visit(ctx.arg());
        m_statementBuilder.append(")");

        return null;
    }

    /**
     * JDBC: INSERT(str, start, len, ins)
     * SQL:  (SUBSTRING((str)::TEXT FROM 1 FOR (start) - 1) || ins || SUBSTRING((str)::TEXT FROM (start) + (len)))
     *
     * @return null
     */
    @Override
    public Void visitInsert(InsertContext ctx) {
        // Four arguments are expected. Example: INSERT('abcdef', 2, 3, 'XY') gives
        // SUBSTRING('abcdef' FROM 1 FOR 1) || 'XY' || SUBSTRING('abcdef' FROM 5), which is
        // 'aXYef'. str and start are written twice, so any marker or expression in them appears
        // twice in the output.
        List<ArgContext> args = ctx.getRuleContexts(ArgContext.class);

        m_statementBuilder.append("(");
        addHiddenTokens(ctx.start, hiddenTokenSide.RIGHT, false);

        m_statementBuilder.append("SUBSTRING((");
        visit(args.get(0));
        m_statementBuilder.append(")::TEXT FROM 1 FOR (");
        visit(args.get(1));
        m_statementBuilder.append(") - 1) || ");
        visit(args.get(3));
        m_statementBuilder.append(" || SUBSTRING((");
        visit(args.get(0));
        m_statementBuilder.append(")::TEXT FROM (");
        visit(args.get(1));
        m_statementBuilder.append(") + (");
        visit(args.get(2));
        m_statementBuilder.append(")))");

        return null;
    }

    @Override
    public Void visitLcase(LcaseContext ctx) {
        addFunctionNameWithHiddenTokens(ctx, "LOWER");
        buildScalarFnArgumentList(ctx);
        return null;
    }

    /*
     * locate(str1, str2[, start])
     * becomes strpos(str2, str1); with a start position the search runs on
     * the substring of str2 from start, and start - 1 is added to a found position
     */
    @Override
    public Void visitLocate(LocateContext ctx) {
        List<ArgContext> args = ctx.arg();
        // Example: LOCATE('b', 'abcb', 3) gives (CASE STRPOS(SUBSTRING('abcb' from ((3)::int)), 'b')
        // WHEN 0 THEN 0 ELSE STRPOS(SUBSTRING('abcb' from ((3)::int)), 'b') + ((3)::int) - 1 END).
        // STRPOS on 'cb' returns 2, so the result is 2 + 3 - 1 = 4; not found stays 0. The STRPOS
        // text is copied, so its arguments are visited once, and start is written three times.
        if (3 == args.size()) { /* substitute for str2 */
            m_statementBuilder.append("(CASE ");
            int strposStart = m_statementBuilder.length();
            m_statementBuilder.append("STRPOS");
            visit(ctx.LPAREN());
            m_statementBuilder.append("SUBSTRING(");
            visit(args.get(1));
            m_statementBuilder.append(" from ((");
            visit(args.get(2));
            m_statementBuilder.append(")::int)), ");
            visit(args.get(0));
            visit(ctx.RPAREN());
            String strpos = m_statementBuilder.substring(strposStart);
            m_statementBuilder.append(" WHEN 0 THEN 0 ELSE ").append(strpos);
            // sql 1-based index, so remove 1
            m_statementBuilder.append(" + ((");
            visit(args.get(2));
            m_statementBuilder.append(")::int) - 1 END)");
        } else {
            // The two arguments are swapped. A blank leading str2 is removed so it does not follow
            // "(" directly, and a blank is then inserted before str1 so the spacing after the
            // comma is kept.
            m_statementBuilder.append("STRPOS");
            visit(ctx.LPAREN());
            int argStart = m_statementBuilder.length();
            boolean dropBlank = false;
            visit(args.get(1));
            if (' ' == m_statementBuilder.charAt(argStart)) {
                m_statementBuilder.deleteCharAt(argStart);
                dropBlank = true;
            }
            visit(ctx.COMMA(0));
            int argStart2 = m_statementBuilder.length();
            visit(args.get(0));
            if (dropBlank &&
                    !(' ' == m_statementBuilder.charAt(argStart2))) {
                m_statementBuilder.insert(argStart2, ' ');
            }
            visit(ctx.RPAREN());
        }
        return null;
    }

    @Override
    public Void visitOctetLength(OctetLengthContext ctx) {
        addFunctionNameWithHiddenTokens(ctx, "OCTET_LENGTH");
        visit(ctx.LPAREN());
        visit(ctx.arg());
        visit(ctx.RPAREN());
        return null;
    }

    @Override
    public Void visitPosition_chars(Position_charsContext ctx) {
        TerminalNode commaNode = ctx.COMMA();
        TerminalNode charactersNode = ctx.CHARACTERS();
        for (int idx = 0; idx < ctx.getChildCount(); idx++) {
            ParseTree child = ctx.getChild(idx);

            if (child.equals(commaNode)) {
                String curText = commaNode.getText();
                addBlanksAndCommentForPositionChars(curText.substring(0, curText.length() - 1));
            } else if (child.equals(charactersNode)) {
                String curText = charactersNode.getText();
                addBlanksAndCommentForPositionChars(curText.substring(0, curText.length() - 10));
            } else {
                visit(child);
            }
        }

        return null;
    }

    @Override
    public Void visitSpace(SpaceContext ctx) {
        addFunctionNameWithHiddenTokens(ctx, "REPEAT");
        visit(ctx.LPAREN());
        // SPACE(n) becomes REPEAT(' ', n).
        m_statementBuilder.append("' ', ");
        visit(ctx.arg());
        visit(ctx.RPAREN());
        return null;
    }

    /*
     * Keeps the substring call with its arguments and commas, upper-casing
     * the function name.
     */
    @Override
    public Void visitSubstringChar(SubstringCharContext ctx) {

        // The function name is taken from the source and upper-cased. The commas are visited so
        // their hidden text is kept; there must be one comma fewer than arguments.
        m_statementBuilder.append(ctx.start.getText().toUpperCase());
        addHiddenTokens(ctx.start, hiddenTokenSide.RIGHT, false);
        visit(ctx.LPAREN());
        List<ArgContext> args = ctx.arg();
        List<TerminalNode> commas = ctx.COMMA();
        for (int i = 0; i < args.size(); i++) {
            if (i >= 1) {
                visit(commas.get(i - 1));
            }
            visit(args.get(i));
        }
        visit(ctx.RPAREN());
        return null;
    }

    /*
     * Octet substring(text, start, length) becomes
     * CAST(SUBSTRING((text) FROM CHAR_LENGTH(CAST((text) || ' ' AS VARCHAR(start)))) AS VARCHAR(length)).
     * Falls back to the base handling when a part of the call is missing.
     */
    @Override
    public Void visitSubstringOctet(SubstringOctetContext ctx) {
        addFunctionNameWithHiddenTokens(ctx, "CAST");
        TerminalNode lparen = ctx.LPAREN();
        TerminalNode rparen = ctx.RPAREN();
        ArgContext text = ctx.text;
        ArgContext start = ctx.start;
        ArgContext length = ctx.length;
        if (null == lparen ||
                null == rparen ||
                null == text ||
                null == start ||
                null == length) {
            super.visitSubstringOctet(ctx);
            return null;
        }
        this.visit(lparen);

        // The output has the shape CAST(SUBSTRING((text) FROM CHAR_LENGTH(CAST((text) || ' ' AS
        // VARCHAR(start)))) AS VARCHAR(length)), so text is written twice. The first start octets
        // end with the character at start, so the rest is taken from there; the added blank stands
        // for the end of the text when start lies past it, which leaves nothing.
        m_statementBuilder.append("SUBSTRING((");
        this.visit(text);
        m_statementBuilder.append(") FROM CHAR_LENGTH(CAST((");
        this.visit(text);
        m_statementBuilder.append(") || ' ' AS VARCHAR(");
        this.visit(start);
        m_statementBuilder.append(")))) AS VARCHAR(");
        this.visit(length);
        m_statementBuilder.append(")");
        if (null != rparen) {
            visit(rparen);
        }
        return null;
    }

    @Override
    public Void visitUcase(UcaseContext ctx) {
        addFunctionNameWithHiddenTokens(ctx, "UPPER");
        buildScalarFnArgumentList(ctx);
        return null;
    }

	/*
     * time and date
	 */

    @Override
    public Void visitCurdate(CurdateContext ctx) {
        addFunctionNameWithHiddenTokens(ctx, "CURRENT_DATE");
        addBlanksAndCommentsForEmptyArgsList(ctx.RPAREN());
        return null;
    }

    @Override
    public Void visitCurtime(CurtimeContext ctx) {
        addFunctionNameWithHiddenTokens(ctx, "CURRENT_TIME::time");
        addBlanksAndCommentsForEmptyArgsList(ctx.RPAREN());
        return null;
    }

    @Override
    public Void visitCurtimestamp(CurtimestampContext ctx) {
        addFunctionNameWithHiddenTokens(ctx, "GETDATE");
        // When the context has no child beyond the name token, an empty argument list is written.
        if (ctx.getChildCount() > 1) {
            buildScalarFnArgumentList(ctx);
        } else {
            m_statementBuilder.append("()");
        }
        return null;
    }

    @Override
    public Void visitDayName(DayNameContext ctx) {
        addFunctionNameWithHiddenTokens(ctx, "TO_CHAR");
        m_statementBuilder.append("((");
        visit(ctx.arg());
        // In unload mode the quotes of the format literal are doubled, which is the SQL escape for
        // a quote inside a string literal.
        if (m_isUnload) {
            m_statementBuilder.append(")::date, ''day''");
        } else {
            m_statementBuilder.append(")::date, 'day'");
        }

        m_statementBuilder.append(")");
        return null;
    }

    @Override
    public Void visitDayOfMonth(DayOfMonthContext ctx) {
        extractDatePart(ctx, "day", ctx.arg());
        return null;
    }

    @Override
    public Void visitDayofweek(DayofweekContext ctx) {
        // EXTRACT(dow ...) counts Sunday as 0, while JDBC DAYOFWEEK counts Sunday as 1, hence the
        // + 1. Saturday gives 6 + 1 = 7.
        m_statementBuilder.append("((");
        extractDatePart(ctx, "dow", ctx.arg());
        m_statementBuilder.append(") + 1 )");
        return null;
    }

    @Override
    public Void visitDayofyear(DayofyearContext ctx) {
        extractDatePart(ctx, "doy", ctx.arg());
        return null;
    }

    @Override
    public Void visitHour(HourContext ctx) {
        m_statementBuilder.append("(");
        extractTimePart(ctx, "hour", ctx.arg());
        m_statementBuilder.append("::int)");
        return null;
    }

    @Override
    public Void visitMinute(MinuteContext ctx) {
        m_statementBuilder.append("(");
        extractTimePart(ctx, "minute", ctx.arg());
        m_statementBuilder.append("::int)");
        return null;
    }

    @Override
    public Void visitMonth(MonthContext ctx) {
        m_statementBuilder.append("(");
        extractDatePart(ctx, "month", ctx.arg());
        m_statementBuilder.append("::int)");
        return null;
    }

    @Override
    public Void visitMonthname(MonthnameContext ctx) {
        addFunctionNameWithHiddenTokens(ctx, "TO_CHAR");
        m_statementBuilder.append("((");
        visit(ctx.arg());
        if (m_isUnload) {
            m_statementBuilder.append(")::date, ''month''");
        } else {
            m_statementBuilder.append(")::date, 'month'");
        }

        m_statementBuilder.append(")");
        return null;
    }

    @Override
    public Void visitQuarter(QuarterContext ctx) {
        m_statementBuilder.append("(");
        extractDatePart(ctx, "quarter", ctx.arg());
        m_statementBuilder.append("::int)");
        return null;
    }

    @Override
    public Void visitSecond(SecondContext ctx) {
        m_statementBuilder.append("(");
        extractTimePart(ctx, "second", ctx.arg());
        m_statementBuilder.append("::int)");
        return null;
    }

    @Override
    public Void visitTimestampadd(TimestampaddContext ctx) {
        List<ArgContext> args = ctx.arg();

        addFunctionNameWithHiddenTokens(ctx, "DATEADD");
        m_statementBuilder.append("(");
        // args 1 and 2 are written after the interval name. Hidden text between the original
        // arguments is not kept; the separators are bare commas.
        replaceIntervalName(ctx.intervalType);
        m_statementBuilder.append(",");
        visit(args.get(1));
        m_statementBuilder.append(",");
        visit(args.get(2));
        m_statementBuilder.append(")");
        return null;
    }

    @Override
    public Void visitTimestampdiff(TimestampdiffContext ctx) {
        List<ArgContext> args = ctx.arg();

        addFunctionNameWithHiddenTokens(ctx, "DATEDIFF");
        m_statementBuilder.append("(");
        replaceIntervalName(ctx.intervalType);
        m_statementBuilder.append(",");
        visit(args.get(1));
        m_statementBuilder.append(",");
        visit(args.get(2));
        m_statementBuilder.append(")");
        return null;
    }

    @Override
    public Void visitWeek(WeekContext ctx) {
        extractDatePart(ctx, "week", ctx.arg());
        return null;
    }

    @Override
    public Void visitYear(YearContext ctx) {
        extractDatePart(ctx, "year", ctx.arg());
        return null;
    }

	/*
     * system
	 */

    // database() is synonymous with CURRENT_DATABASE
    @Override
    public Void visitDatabase(DatabaseContext ctx) {
        addFunctionNameWithHiddenTokens(ctx, "CURRENT_DATABASE");
        m_statementBuilder.append("()");
        return null;
    }

    // ifnull(a, b) is given by NVL2(a, a, b)
    @Override
    public Void visitIfnull(IfnullContext ctx) {
        List<ArgContext> args = ctx.arg();
        addFunctionNameWithHiddenTokens(ctx, "NVL2");
        m_statementBuilder.append("(");
        // a is written twice. NVL2 returns its second argument when the first is not null, and its
        // third otherwise.
        visit(args.get(0));
        m_statementBuilder.append(", ");
        visit(args.get(0));
        m_statementBuilder.append(",");
        visit(args.get(1));
        m_statementBuilder.append(")");
        return null;
    }

    // user is given by CURRENT_USER
    @Override
    public Void visitUser(UserContext ctx) {
        addFunctionNameWithHiddenTokens(ctx, "CURRENT_USER");
        return null;
    }

	/*
     * convert
	 */

    /*
     * This has the simple CAST interface.
     */
    @Override
    public Void visitConvert(ConvertContext ctx) {
        m_statementBuilder.append("CAST");
        addHiddenTokens(ctx.start, hiddenTokenSide.RIGHT, true);
        m_statementBuilder.append("(");
        visit(ctx.arg());
        m_statementBuilder.append(" AS ");
        visit(ctx.sqlType());
        m_statementBuilder.append(")");

        return null;
    }

    @Override
    public Void visitSqlType(SqlTypeContext ctx) {
        String sqlType = ctx.getText();
        // Matching ignores case and surrounding blanks. A mapped type is written without the
        // blanks or comments of the original text.
        String check = sqlType.toUpperCase().trim();
        if (check.equals("SQL_BIGINT") || check.equals("BIGINT")) {
            m_statementBuilder.append("int8");
        } else if (check.equals("SQL_LONGVARBINARY") || check.equals("LONGVARBINARY")
                || check.equals("SQL_VARBINARY") || check.equals("VARBINARY")
                || check.equals("SQL_BINARY") || check.equals("BINARY")) {
            m_statementBuilder.append("bytea");
        } else if (check.equals("SQL_BIT") || check.equals("BIT")) {
            m_statementBuilder.append("bit");
        } else if (check.equals("SQL_BOOLEAN") || check.equals("BOOLEAN")) {
            m_statementBuilder.append("bool");
        } else if (check.equals("SQL_CHAR") || check.equals("CHAR")
                || check.equals("SQL_NCHAR") || check.equals("NCHAR")) {
            m_statementBuilder.append("char");
        } else if (check.equals("SQL_DATE") || check.equals("DATE")) {
            m_statementBuilder.append("date");
        } else if (check.equals("SQL_DECIMAL") || check.equals("DECIMAL")
                || check.equals("SQL_NUMERIC") || check.equals("NUMERIC")) {
            m_statementBuilder.append("decimal");
        } else if (check.equals("SQL_DOUBLE") || check.equals("DOUBLE")
                || check.equals("SQL_FLOAT") || check.equals("FLOAT")) {
            m_statementBuilder.append("float8");
        } else if (check.equals("SQL_INTEGER") || check.equals("INTEGER")) {
            m_statementBuilder.append("int");
        } else if (check.equals("SQL_LONGNVARCHAR") || check.equals("LONGNVARCHAR")
                || check.equals("SQL_LONGVARCHAR") || check.equals("LONGVARCHAR")
                || check.equals("SQL_NVARCHAR") || check.equals("NVARCHAR")
                || check.equals("SQL_VARCHAR") || check.equals("VARCHAR")) {
            m_statementBuilder.append("varchar");
        } else if (check.equals("SQL_REAL") || check.equals("REAL")) {
            m_statementBuilder.append("float4");
        } else if (check.equals("SQL_SMALLINT") || check.equals("SMALLINT")) {
            m_statementBuilder.append("int2");
        } else if (check.equals("SQL_TIME") || check.equals("TIME")) {
            m_statementBuilder.append("time");
        } else if (check.equals("SQL_TIMESTAMP") || check.equals("TIMESTAMP")) {
            m_statementBuilder.append("timestamp");
        } else {
            // When the type text starts with a blank, the trailing blank of " AS " written by
            // visitConvert is removed before the base handling copies the original text.
            if (sqlType.startsWith(" ")) {
                m_statementBuilder.deleteCharAt(m_statementBuilder.length() - 1);
            }
            super.visitSqlType(ctx);
        }
        return null;
    }

    /**
     * Appends the blanks and comments that precede the closing parenthesis.
     *
     * @param rparen the closing parenthesis token
     */
    private void addBlanksAndCommentsForEmptyArgsList(TerminalNode rparen) {
        if (null != rparen) {
            // The token text holds the blanks and comments before ")" followed by the parenthesis.
            // Only the part before the parenthesis is written. A blank is prefixed when that part
            // does not start with one, so it does not touch the function name. The parentheses
            // themselves are never written, and a null token writes nothing.
            String fullParenSection = rparen.getText();
            fullParenSection = fullParenSection.substring(0, fullParenSection.length() - 1);
            if (0 < fullParenSection.length()) {
                if (' ' != fullParenSection.charAt(0)) {
                    m_statementBuilder.append(' ');
                }
                m_statementBuilder.append(fullParenSection);
            }
        }
    }

    // appends the section without its trailing blanks
    private void addBlanksAndCommentForPositionChars(String parenSection) {
        if (null != parenSection) {
            parenSection = TRAILING_BLANKS.matcher(parenSection).replaceAll("");
            if (0 < parenSection.length()) {
                m_statementBuilder.append(parenSection);
            }
        }
    }

    /**
     * Used to extract a part of a date
     * expression.
     * @param ctx
     * @param toType - the date part to extract
     */
    private void extractDatePart(ParserRuleContext ctx, String toType, JDBCEscaperGrammar.ArgContext arg) {
        extractDateTimePart(ctx, toType, DATE, arg);
    }

    /**
     * Used to extract a part of a datetime
     * expression after casting it.
     * @param ctx
     * @param toType - the part to extract
     * @param castTo - type to which the expression is cast
     */
    private void extractDateTimePart(ParserRuleContext ctx, String toType, String castTo, JDBCEscaperGrammar.ArgContext arg) {
        // Rewriting happens only when the context holds a left parenthesis. Its trailing blanks and
        // comments are written after "(". Example: month(d) gives (EXTRACT(month FROM
        // (d)::date)::int), with the outer parentheses and cast coming from visitMonth.
        TerminalNode lparen = ctx.getToken(JDBCEscaperGrammar.LPAREN, 0);

        if (null != lparen) {
            addFunctionNameWithHiddenTokens(ctx, "EXTRACT");
            m_statementBuilder.append("(");
            addHiddenTokens(lparen.getSymbol(), hiddenTokenSide.RIGHT, false);
            m_statementBuilder.append(toType);
            m_statementBuilder.append(" FROM (");
            visit(arg);
            m_statementBuilder.append(")::");
            m_statementBuilder.append(castTo);
            // The context's last token, with any blanks or comments before it, closes the EXTRACT
            // call.
            m_statementBuilder.append(ctx.stop.getText());
        } else {
            visit(ctx);
        }
    }

    /**
     * Used to extract a part of a time
     * expression.
     * @param ctx
     * @param toType - the time part to extract
     */
    private void extractTimePart(ParserRuleContext ctx, String toType, JDBCEscaperGrammar.ArgContext arg) {
        extractDateTimePart(ctx, toType, TIME, arg);
    }

    /**
     * Used to add functions for different versions of
     * syntax.
     * @param ctx
     * @param functionName - new function name
     */
    private void addFunctionNameWithHiddenTokens(ParserRuleContext ctx, String functionName) {
        m_statementBuilder.append(functionName);
        addHiddenTokens(ctx.start, hiddenTokenSide.RIGHT, false);
    }

    /**
     * Replaces JDBC syntax interval identifiers by standards.
     */
    private void replaceIntervalName(JDBCEscaperGrammar.ArgContext intervalType) {
        String sqlType = intervalType.getText().toUpperCase().trim();

        if (sqlType.equals("SQL_TSI_FRAC_SECOND") || sqlType.equals("TSI_FRAC_SECOND")) {
            m_statementBuilder.append("microsecond");
        } else if (sqlType.equals("SQL_TSI_SECOND") || sqlType.equals("TSI_SECOND")) {
            m_statementBuilder.append("second");
        } else if (sqlType.equals("SQL_TSI_MINUTE") || sqlType.equals("TSI_MINUTE")) {
            m_statementBuilder.append("minute");
        } else if (sqlType.equals("SQL_TSI_HOUR") || sqlType.equals("TSI_HOUR")) {
            m_statementBuilder.append("hour");
        } else if (sqlType.equals("SQL_TSI_DAY") || sqlType.equals("TSI_DAY")) {
            m_statementBuilder.append("day");
        } else if (sqlType.equals("SQL_TSI_WEEK") || sqlType.equals("TSI_WEEK")) {
            m_statementBuilder.append("week");
        } else if (sqlType.equals("SQL_TSI_MONTH") || sqlType.equals("TSI_MONTH")) {
            m_statementBuilder.append("month");
        } else if (sqlType.equals("SQL_TSI_QUARTER") || sqlType.equals("TSI_QUARTER")) {
            m_statementBuilder.append("quarter");
        } else if (sqlType.equals("SQL_TSI_YEAR") || sqlType.equals("TSI_YEAR")) {
            m_statementBuilder.append("year");
        } else {
            visit(intervalType);
        }
    }

    private void retrieveProcedureInfo(ProcNameContext ctx) throws Exception {
        m_storedProcedureHelper.m_procedureName = ctx.getText();
        NonLiteralContext curNonLiteral = null;

        if (null == ctx || 0 >= ctx.getChildCount()) {
            return;
        }

        // Parts are walked from last to first and each is put in front of those already
        // collected, so they keep their written order. A quoted identifier is kept whole, without
        // its quotes; any other part is split on dots. The last collected entry is the procedure
        // name and the one before it is the schema. Example: the single unquoted part
        // sales.get_total, or "sales"."get_total", gives name get_total and schema sales. A single
        // part with no dot leaves the schema null.
        List<NonLiteralContext> nonLiterals = ctx.nonLiteral();
        int i = nonLiterals.size();
        List<String> parseTokens = new ArrayList<>();
        String nonLiteral = null;
        while (i > 0) {
            curNonLiteral = nonLiterals.get(i - 1);
            nonLiteral = curNonLiteral.getText().trim();
            if (null != curNonLiteral.QUOTED_ID()) {
                parseTokens.add(0, nonLiteral.substring(1, nonLiteral.length() - 1).replace("\"\"", "\""));
            } else {
                parseTokens.addAll(0, Arrays.asList(nonLiteral.split("\\.")));
            }
            i--;
        }

        String procedureName = null;
        String procedureSchema = null;
        int validNameCount = parseTokens.size();
        if (0 < validNameCount) {
            procedureName = parseTokens.get(parseTokens.size() - 1);
            if (1 < validNameCount) {
                procedureSchema = parseTokens.get(parseTokens.size() - 2);
            }
        }

        // This may throw. visitCallProc records the error instead of failing at once.
        m_storedProcedureHelper
                .getArgInfoForStoredProcedure(procedureName, procedureSchema);

    }

}
