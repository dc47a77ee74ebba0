package com.amazon.antlr4.sql.escaper;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.Token;
import org.antlr.v4.runtime.tree.ErrorNode;
import org.antlr.v4.runtime.tree.ParseTree;
import org.antlr.v4.runtime.tree.TerminalNode;

public class NoOpJDBCReplacer extends JDBCEscaperGrammarBaseVisitor<Void> {
  private static final int BLANK_CHANNEL = 2;
  private static final int COMMENT_CHANNEL = 3;
  private static final String LEADING_BLANK_REGEX = "^\\s+";
  protected static final Pattern TRAILING_BLANKS = Pattern.compile("\\s+\\Z");
  private static final String LEADING_COMMENTS_OR_BLANK = "(\\*/)|\\s";
  private static final String TRAILING_COMMENTS_OR_BLANK = "(/\\*)|(--)|\\s";
  private static final Pattern LEADING_BLANKS = Pattern.compile(LEADING_BLANK_REGEX);
  protected static final char SPACE = ' ';

  private CommonTokenStream m_tokens;

  /**
   * A list of all the individual statements parsed from the integral query.
   */
  private List<ProcessedStatement> m_statements = null;

  /**
   * The text of the integral query built from the parsed expression.
   */
  protected StringBuilder m_queryBuilder = new StringBuilder();


  /**
   * The text of the individual statement being built from the parse of an expression from a single statement within the
   * integral query.
   */
  protected StringBuilder m_statementBuilder = null;

  /**
   * The number of parameters in the statement we are building.
   */
  protected int m_paramCount = 0;

  /**
   * The total number of parameters in the query.
   */
  protected int m_totalParamCount = 0;

  /**
   * Whether the statement being compiled is of type UNLOAD or not.
   */
  protected boolean m_isUnload = false;

  /**
   * The object used to build up details of any stored procedures that are called by the current statement.
   */
  protected AbstractStoredProcedureHelper m_storedProcedureHelper = new NoOpSPHelper();

  /**
   * The fatal error reported from the parsing of the query - or null if no error occurred.
   */
  protected Exception m_fatalError;

  // Whether an escape sequence is currently being visited.
  protected boolean m_IsInEscapeSequence;

  /*
    true if the query contains a statement with a call to a procedure that has output params.
   */
  protected boolean m_containsCallWithOutputParam = false;

  /**
   * Creates a new replacer to construct output SQL statements.
   *
   * @param tokens   The token stream that was parsed to create the given parse tree.
   */
  public NoOpJDBCReplacer(CommonTokenStream tokens) {
    m_tokens = tokens;
    m_statementBuilder = new StringBuilder();
    m_paramCount = 0;
    m_isUnload = false;
    m_statements = new ArrayList<ProcessedStatement>();
  }

  /**
   * Visits the specified tree and builds the processed statements.
   *
   * @param tree the tree to process.
   * @return the result of the replacing operation.
   * @throws Exception if a fatal error occurred during the replace operation.
   */

  public EscaperResult replace(ParserRuleContext tree) throws Exception {
    // The visit is run only here; calling replace twice on one instance would append to the same
    // query builder and statement list again.
    visit(tree);
    if (null != m_fatalError) {
      throw m_fatalError;
    }
    return new EscaperResult(m_statements, m_totalParamCount, m_queryBuilder.toString(), m_containsCallWithOutputParam);
  }

  /**
   * Return the translated query.
   */
  public String getTranslatedQuery() {
    return m_queryBuilder.toString();
  }

  /**
   * Visit the node if no error has occurred as yet.
   *
   * @param tree the node to visit.
   * @return the value visited-- which is always null.
   */
  @Override
  public Void visit(ParseTree tree) {
    // After the first fatal error the rest of the tree is skipped; replace() then throws that
    // error instead of returning a partial result.
    if (null == m_fatalError) {
      return ((null != tree) ? super.visit(tree) : null);
    }
    return null;
  }

  /**
   * Append the error node text to the statement builder.
   * Also checks for hidden tokens to the right of the error node.
   *
   * @param node The error node to process.
   * @return null
   */
  @Override
  public Void visitErrorNode(ErrorNode node) {
    m_statementBuilder.append(node.getText());
    String rightHidden = getHiddenTokens(node, hiddenTokenSide.RIGHT);
    if (null != rightHidden) {
      m_statementBuilder.append(rightHidden);
    }
    return super.visitErrorNode(node);
  }

  /**
   * Process the query, adding any trailing text and making sure at least one statement is recorded.
   *
   * @param ctx the query context to visit.
   * @return null
   */
  @Override
  public Void visitQuery(JDBCEscaperGrammar.QueryContext ctx) {
    // visit all of the children.
    super.visitQuery(ctx);

    // Add any trailing text from the end of the query.
    TerminalNode eofNode = ctx.EOF();
    if (null != eofNode) {

      // ANTLR gives the EOF token a stop index below its start index when it covers no text, so
      // this check appends EOF text only when the lexer actually attached characters to it.
      if(eofNode.getSymbol().getStopIndex() >= eofNode.getSymbol().getStartIndex()) {
        String eofText = ctx.EOF().getText();
        if (null != m_statements && m_statements.size() > 0) {
          // Trailing EOF text goes onto the builder of the last recorded statement rather than the
          // current builder, because that statement was already closed by visitGenericStatement.
          // It is not added to m_queryBuilder, so the query text and the statement text can differ
          // by this tail.
          m_statements.get(m_statements.size() - 1).m_sbuilder.append(eofText);
        } else if (!eofText.isEmpty()) {
          m_statementBuilder.append(eofText);
        }
      }
      // Guarantees at least one statement for an EOF-terminated query, even an empty or
      // comment-only one. Callers can then rely on a non-empty statement list.
      if (null == m_statements || 0 == m_statements.size()) {
        addStatement();
      }
    }

    // Covers a tree with no EOF node where text was still gathered outside any statement rule, for
    // example through error nodes. That text becomes a statement instead of being dropped.
    if ((m_statementBuilder.length() > 0) && (m_statements.size() == 0)) {
      addStatement();
    }

    return null;
  }

  /**
   * Visits statement nodes and adds a statement object to our list.
   *
   * @param ctx the statement node to visit.
   * @return null.
   */
  @Override
  public Void visitStatement(JDBCEscaperGrammar.StatementContext ctx) {
    return visitGenericStatement(ctx);
  }

  /**
   * Visits last statement nodes and adds a statement object to our list.
   *
   * @param ctx the last statement context to visit.
   * @return null.
   */
  @Override
  public Void visitLastStatement(JDBCEscaperGrammar.LastStatementContext ctx) {
    return visitGenericStatement(ctx);
  }

  @Override
  public Void visitUnloadStatement(JDBCEscaperGrammar.UnloadStatementContext ctx) {
    // Set during the visit and read when the statement is recorded; it is reset at the start of
    // each statement.
    m_isUnload = true;
    return super.visitUnloadStatement(ctx);
  }

  @Override
  public Void visitEscapeSequence(JDBCEscaperGrammar.EscapeSequenceContext ctx) {
    m_IsInEscapeSequence = true;

    TerminalNode lbNode = ctx.LBRACE();
    if (null != lbNode) {
      // Keep any text before the left brace; otherwise separate the escape from a preceding
      // letter or digit with a blank.
      String lbText = lbNode.getText();
      // A left-brace token longer than one character carries text lexed in front of the brace,
      // which is kept. Only the brace itself is dropped.
      if (lbText.length() > 1) {
        m_statementBuilder.append(lbText.substring(0, lbText.length() - 1));
      } else if (0 < m_statementBuilder.length()) {
        char lastChar = m_statementBuilder.charAt(m_statementBuilder.length() - 1);
        // The braces are removed, so without this blank a preceding word could run into the
        // escape's content. For example, "x{fn abs(1)}" would otherwise become "xABS(1)".
        if (Character.isLetterOrDigit(lastChar)) {
          m_statementBuilder.append(SPACE);
        }
      }
    }

    // Pick the first token of the escape body, whose surrounding hidden tokens are kept.
    String rightHidden = null;
    String leftHidden = null;
    TerminalNode firstNode = null;
    TerminalNode fnNode = ctx.FN();
    TerminalNode joinMarker = ctx.OUTER_JOIN_MARKER();
    JDBCEscaperGrammar.LimitCLauseContext limitCtx = ctx.limitCLause();
    JDBCEscaperGrammar.LikeEscapeClauseContext likeCtx = ctx.likeEscapeClause();

    if (null != fnNode) {
      firstNode = fnNode;
    } else if (null != joinMarker) {
      firstNode = joinMarker;
    } else if (null != limitCtx) {
      // Pick the first keyword token of a LIMIT or LIKE-escape body.
      firstNode = limitCtx.getToken(JDBCEscaperGrammar.LIMIT, 0);
    } else if (null != likeCtx) {
      firstNode = likeCtx.getToken(JDBCEscaperGrammar.ESCAPE, 0);
    }
    if (null != firstNode) {
      // The escape body's first token is emitted by its own visitor, but the hidden text around it
      // is handled here. Left hidden text loses its leading blanks because the brace that
      // separated it was dropped.
      leftHidden = getHiddenTokens(firstNode, hiddenTokenSide.LEFT);
      if (null != leftHidden) {
        // Add the hidden text to the left, without its leading blanks.
        m_statementBuilder.append(leftHidden.replaceAll(LEADING_BLANK_REGEX, ""));
      }
      rightHidden = getHiddenTokens(firstNode, hiddenTokenSide.RIGHT);
    }

    // Append the hidden text to the right of the first token.
    String textSoFar = m_statementBuilder.toString();
    if (null != rightHidden) {
      // Leading blanks are dropped when the text so far already ends with blanks or an opening parenthesis.
      if (LEADING_BLANKS.matcher(rightHidden).find() &&
        (TRAILING_BLANKS.matcher(textSoFar).find() || textSoFar.endsWith("("))) {
        m_statementBuilder.append(rightHidden.replaceAll(LEADING_BLANK_REGEX, ""));
      } else if ((SPACE == rightHidden.charAt(0)) &&
        ((1 >= rightHidden.length()) || (SPACE == rightHidden.charAt(1)))) {
        // Starts with one blank only, or is a single blank: nothing is added.
      } else {
        m_statementBuilder.append(rightHidden);
      }
    }

    TerminalNode rbNode = null;
    // Only rule children are visited; the brace terminals are skipped so they never reach
    // visitTerminal and the output has no braces.
    for (int p = 0; p < ctx.getChildCount(); ++p) {
      ParseTree child = ctx.getChild(p);
      if (!(child instanceof TerminalNode)) {
        visit(child);
      }
    }

    rbNode = ctx.RBRACE();
    if (null != rbNode) {
      String rbText = rbNode.getText();
      // As with the left brace, extra characters in the right-brace token are kept without the
      // brace. Trailing blanks are trimmed first, so "  }" adds nothing.
      if (rbText.length() > 1) {
        // Keep the text before the right brace without its trailing blanks.
        String partialText = rbText.substring(0, rbText.length() - 1);
        // TRAILING_BLANKS uses \Z, so it matches blanks at the end of the input, before any final
        // line terminator.
        String trimmedText = TRAILING_BLANKS.matcher(partialText).replaceAll("");
        if (0 < trimmedText.length()) {
          m_statementBuilder.append(trimmedText);
        }
      }
    }
    m_IsInEscapeSequence = false;
   return null;
  }

  @Override
  public Void visitParam(JDBCEscaperGrammar.ParamContext ctx) {
    // Each parameter raises the per-statement count before it is printed. Subclasses overriding
    // printParam still get the count.
    m_paramCount++;

    printParam(ctx);
    return null;
  }

  public void printParam(JDBCEscaperGrammar.ParamContext ctx) {
    super.visitParam(ctx);
  }

  @Override
  public Void visitCallProc(JDBCEscaperGrammar.CallProcContext ctx) {
    // Records the procedure name for the statement being built; it is reset by resetInfos at the
    // start of the next statement.
    m_storedProcedureHelper.m_procedureName = ctx.procName().getText();
    return super.visitCallProc(ctx);
  }

  @Override
  public Void visitReturnArg(JDBCEscaperGrammar.ReturnArgContext ctx) {
    m_storedProcedureHelper.m_hasReturnParameter = true;
    return super.visitReturnArg(ctx);
  }

  @Override
  public Void visitProcName(JDBCEscaperGrammar.ProcNameContext ctx) {
    // The procedure name is passed through unchanged; it is recorded in visitCallProc.
    super.visitProcName(ctx);
    return null;
  }

  @Override
  public Void visitLimitCLause(JDBCEscaperGrammar.LimitCLauseContext ctx) {
    // Add the hidden tokens to the left of the clause's stop token, dropping one leading blank.
    addHiddenTokens(ctx, hiddenTokenSide.LEFT, true);
    return super.visitLimitCLause(ctx);
  }

  @Override
  public Void visitOuterJoin(JDBCEscaperGrammar.OuterJoinContext ctx) {
    // Avoid a doubled blank when the table name starts with a blank and the text so far ends with one.

    String tName = ctx.tableName.getText();
    // Assumes a non-empty table name and a non-empty builder; charAt would throw if either were
    // empty. Removes one builder-ending space when the table text already begins with one.
    if( ' ' == tName.charAt(0) ) {
      if( ' ' == m_statementBuilder.charAt( m_statementBuilder.length() - 1 ) ) {
        m_statementBuilder.deleteCharAt(m_statementBuilder.length() - 1);
      }
    }
    return super.visitOuterJoin(ctx);
  }

  @Override
  public Void visitAbs(JDBCEscaperGrammar.AbsContext ctx) {
    buildGenericScalarFunctionText(ctx);
    return null;
  }

  @Override
  public Void visitConcat(JDBCEscaperGrammar.ConcatContext ctx) {
    buildGenericScalarFunctionText(ctx);
    return null;
  }

  @Override
  public Void visitDateLiteral(JDBCEscaperGrammar.DateLiteralContext ctx) {
    m_statementBuilder.append(ctx.getText());
    return null;
  }

  @Override
  public Void visitTimeLiteral(JDBCEscaperGrammar.TimeLiteralContext ctx) {
    m_statementBuilder.append(ctx.getText());
    return null;
  }

  @Override
  public Void visitTimestampLiteral(JDBCEscaperGrammar.TimestampLiteralContext ctx) {
    m_statementBuilder.append(ctx.getText());
    return null;
  }

  @Override
  public Void visitAcos(JDBCEscaperGrammar.AcosContext ctx) {
    buildGenericScalarFunctionText(ctx);
    return null;
  }

  @Override
  public Void visitAscii(JDBCEscaperGrammar.AsciiContext ctx) {
    buildGenericScalarFunctionText(ctx);
    return null;
  }

  @Override
  public Void visitAsin(JDBCEscaperGrammar.AsinContext ctx) {
    buildGenericScalarFunctionText(ctx);
    return null;
  }

  @Override
  public Void visitAtan(JDBCEscaperGrammar.AtanContext ctx) {
    buildGenericScalarFunctionText(ctx);
    return null;
  }

  @Override
  public Void visitAtan2(JDBCEscaperGrammar.Atan2Context ctx) {
    buildGenericScalarFunctionText(ctx);
    return null;
  }

  @Override
  public Void visitCeiling(JDBCEscaperGrammar.CeilingContext ctx) {
    buildGenericScalarFunctionText(ctx);
    return null;
  }

  @Override
  public Void visitCos(JDBCEscaperGrammar.CosContext ctx) {
    buildGenericScalarFunctionText(ctx);
    return null;
  }

  @Override
  public Void visitCot(JDBCEscaperGrammar.CotContext ctx) {
    buildGenericScalarFunctionText(ctx);
    return null;
  }

  @Override
  public Void visitDegrees(JDBCEscaperGrammar.DegreesContext ctx) {
    buildGenericScalarFunctionText(ctx);
    return null;
  }

  @Override
  public Void visitExp(JDBCEscaperGrammar.ExpContext ctx) {
    buildGenericScalarFunctionText(ctx);
    return null;
  }

  @Override
  public Void visitFloor(JDBCEscaperGrammar.FloorContext ctx) {
    buildGenericScalarFunctionText(ctx);
    return null;
  }

  @Override
  public Void visitMod(JDBCEscaperGrammar.ModContext ctx) {
    buildGenericScalarFunctionText(ctx);
    return null;
  }

  @Override
  public Void visitPi(JDBCEscaperGrammar.PiContext ctx) {
    buildGenericScalarFunctionText(ctx);
    return null;
  }

  @Override
  public Void visitPower(JDBCEscaperGrammar.PowerContext ctx) {
    buildGenericScalarFunctionText(ctx);
    return null;
  }

  @Override
  public Void visitRadians(JDBCEscaperGrammar.RadiansContext ctx) {
    buildGenericScalarFunctionText(ctx);
    return null;
  }

  @Override
  public Void visitRand(JDBCEscaperGrammar.RandContext ctx) {
    buildGenericScalarFunctionText(ctx);
    return null;
  }

  @Override
  public Void visitRound(JDBCEscaperGrammar.RoundContext ctx) {
    buildGenericScalarFunctionText(ctx);
    return null;
  }

  @Override
  public Void visitSign(JDBCEscaperGrammar.SignContext ctx) {
    buildGenericScalarFunctionText(ctx);
    return null;
  }

  @Override
  public Void visitSin(JDBCEscaperGrammar.SinContext ctx) {
    buildGenericScalarFunctionText(ctx);
    return null;
  }

  @Override
  public Void visitSoundex(JDBCEscaperGrammar.SoundexContext ctx) {
    buildGenericScalarFunctionText(ctx);
    return null;
  }

  @Override
  public Void visitSqrt(JDBCEscaperGrammar.SqrtContext ctx) {
    buildGenericScalarFunctionText(ctx);
    return null;
  }

  @Override
  public Void visitTan(JDBCEscaperGrammar.TanContext ctx) {
    buildGenericScalarFunctionText(ctx);
    return null;
  }

  @Override
  public Void visitLog(JDBCEscaperGrammar.LogContext ctx) {
    buildGenericScalarFunctionText(ctx);
    return null;
  }

  @Override
  public Void visitLog10(JDBCEscaperGrammar.Log10Context ctx) {
    buildGenericScalarFunctionText(ctx);
    return null;
  }

  @Override
  public Void visitTruncate(JDBCEscaperGrammar.TruncateContext ctx) {
    buildGenericScalarFunctionText(ctx);
    return null;
  }

  @Override
  public Void visitLeft(JDBCEscaperGrammar.LeftContext ctx) {
    buildGenericScalarFunctionText(ctx);
    return null;
  }

  @Override
  public Void visitRepeat(JDBCEscaperGrammar.RepeatContext ctx) {
    buildGenericScalarFunctionText(ctx);
    return null;
  }

  @Override
  public Void visitReplace(JDBCEscaperGrammar.ReplaceContext ctx) {
    buildGenericScalarFunctionText(ctx);
    return null;
  }

  @Override
  public Void visitRight(JDBCEscaperGrammar.RightContext ctx) {
    buildGenericScalarFunctionText(ctx);
    return null;
  }

  @Override
  public Void visitChar_fn(JDBCEscaperGrammar.Char_fnContext ctx) {
    buildGenericScalarFunctionText(ctx);
    return null;
  }

  @Override
  public Void visitCharLength(JDBCEscaperGrammar.CharLengthContext ctx) {
    buildGenericScalarFunctionText(ctx);
    return null;
  }

  @Override
  public Void visitDifference(JDBCEscaperGrammar.DifferenceContext ctx) {
    buildGenericScalarFunctionText(ctx);
    return null;
  }

  @Override
  public Void visitInsert(JDBCEscaperGrammar.InsertContext ctx) {
    buildGenericScalarFunctionText(ctx);
    return null;
  }

  @Override
  public Void visitLcase(JDBCEscaperGrammar.LcaseContext ctx) {
    buildGenericScalarFunctionText(ctx);
    return null;
  }

  @Override
  public Void visitLtrim(JDBCEscaperGrammar.LtrimContext ctx) {
    buildGenericScalarFunctionText(ctx);
    return null;
  }

  @Override
  public Void visitOctetLength(JDBCEscaperGrammar.OctetLengthContext ctx) {
    buildGenericScalarFunctionText(ctx);
    return null;
  }

  @Override
  public Void visitPosition(JDBCEscaperGrammar.PositionContext ctx) {
    buildGenericScalarFunctionText(ctx);
    return null;
  }

  @Override
  public Void visitPosition_chars(JDBCEscaperGrammar.Position_charsContext ctx) {
    buildGenericScalarFunctionText(ctx);
    return null;
  }

  @Override
  public Void visitPosition_octets(JDBCEscaperGrammar.Position_octetsContext ctx) {
    buildGenericScalarFunctionText(ctx);
    return null;
  }

  @Override
  public Void visitRtrim(JDBCEscaperGrammar.RtrimContext ctx) {
    buildGenericScalarFunctionText(ctx);
    return null;
  }

  @Override
  public Void visitSpace(JDBCEscaperGrammar.SpaceContext ctx) {
    buildGenericScalarFunctionText(ctx);
    return null;
  }

  @Override
  public Void visitSubstringChar(JDBCEscaperGrammar.SubstringCharContext ctx) {
    buildGenericScalarFunctionText(ctx);
    return null;
  }

  @Override
  public Void visitSubstringOctet(JDBCEscaperGrammar.SubstringOctetContext ctx) {
    buildGenericScalarFunctionText(ctx);
    return null;
  }

  @Override
  public Void visitUcase(JDBCEscaperGrammar.UcaseContext ctx) {
    buildGenericScalarFunctionText(ctx);
    return null;
  }

  @Override
  public Void visitCurdate(JDBCEscaperGrammar.CurdateContext ctx) {
    buildGenericScalarFunctionText(ctx);
    return null;
  }

  @Override
  public Void visitCurtime(JDBCEscaperGrammar.CurtimeContext ctx) {
    buildGenericScalarFunctionText(ctx);
    return null;
  }

  @Override
  public Void visitCurtimestamp(JDBCEscaperGrammar.CurtimestampContext ctx) {
    buildGenericScalarFunctionText(ctx);
    return null;
  }

  @Override
  public Void visitDayName(JDBCEscaperGrammar.DayNameContext ctx) {
    buildGenericScalarFunctionText(ctx);
    return null;
  }

  @Override
  public Void visitDayOfMonth(JDBCEscaperGrammar.DayOfMonthContext ctx) {
    buildGenericScalarFunctionText(ctx);
    return null;
  }

  @Override
  public Void visitDayofweek(JDBCEscaperGrammar.DayofweekContext ctx) {
    buildGenericScalarFunctionText(ctx);
    return null;
  }

  @Override
  public Void visitDayofyear(JDBCEscaperGrammar.DayofyearContext ctx) {
    buildGenericScalarFunctionText(ctx);
    return null;
  }

  @Override
  public Void visitExtract(JDBCEscaperGrammar.ExtractContext ctx) {
    buildGenericScalarFunctionText(ctx);
    return null;
  }

  @Override
  public Void visitHour(JDBCEscaperGrammar.HourContext ctx) {
    buildGenericScalarFunctionText(ctx);
    return null;
  }

  @Override
  public Void visitLocate(JDBCEscaperGrammar.LocateContext ctx) {
    buildGenericScalarFunctionText(ctx);
    return null;
  }

  @Override
  public Void visitMinute(JDBCEscaperGrammar.MinuteContext ctx) {
    buildGenericScalarFunctionText(ctx);
    return null;
  }

  @Override
  public Void visitMonth(JDBCEscaperGrammar.MonthContext ctx) {
    buildGenericScalarFunctionText(ctx);
    return null;
  }


  /**
   * Visit every child of the parse tree after the first one.
   *
   * @param ctx The parse tree to analyze.
   */
  protected void buildScalarFnArgumentList(ParserRuleContext ctx) {
    // Starts at 1 to skip the function-name token written by buildGenericScalarFunctionText.
    for (int c = 1; c < ctx.getChildCount(); ++c) {
      ParseTree child = ctx.getChild(c);
      visit(child);

    }
  }

  /**
   * Add the function name converted to upper case followed by the remaining child nodes.
   *
   * @param ctx The parse tree context to analyze.
   */
  protected void buildGenericScalarFunctionText(ParserRuleContext ctx) {
    // Emits the function keyword in upper case, then its right-side hidden text, then every later
    // child. The first child is the keyword already written, which is why
    // buildScalarFnArgumentList starts at index 1.
    m_statementBuilder.append(ctx.start.getText().toUpperCase());
    addHiddenTokens(ctx.start, hiddenTokenSide.RIGHT, false);
    buildScalarFnArgumentList(ctx);
  }

  @Override
  public Void visitMonthname(JDBCEscaperGrammar.MonthnameContext ctx) {
    buildGenericScalarFunctionText(ctx);
    return null;
  }

  @Override
  public Void visitQuarter(JDBCEscaperGrammar.QuarterContext ctx) {
    buildGenericScalarFunctionText(ctx);
    return null;
  }

  @Override
  public Void visitSecond(JDBCEscaperGrammar.SecondContext ctx) {
    buildGenericScalarFunctionText(ctx);
    return null;
  }

  @Override
  public Void visitTimestampadd(JDBCEscaperGrammar.TimestampaddContext ctx) {
    buildGenericScalarFunctionText(ctx);
    return null;
  }

  @Override
  public Void visitTimestampdiff(JDBCEscaperGrammar.TimestampdiffContext ctx) {
    buildGenericScalarFunctionText(ctx);
    return null;
  }

  @Override
  public Void visitWeek(JDBCEscaperGrammar.WeekContext ctx) {
    buildGenericScalarFunctionText(ctx);
    return null;
  }

  @Override
  public Void visitYear(JDBCEscaperGrammar.YearContext ctx) {
    buildGenericScalarFunctionText(ctx);
    return null;
  }

  @Override
  public Void visitDatabase(JDBCEscaperGrammar.DatabaseContext ctx) {
    buildGenericScalarFunctionText(ctx);
    return null;
  }

  @Override
  public Void visitIfnull(JDBCEscaperGrammar.IfnullContext ctx) {
    buildGenericScalarFunctionText(ctx);
    return null;
  }

  @Override
  public Void visitUser(JDBCEscaperGrammar.UserContext ctx) {
    buildGenericScalarFunctionText(ctx);
    return null;
  }

  @Override
  public Void visitConvert(JDBCEscaperGrammar.ConvertContext ctx) {
    buildGenericScalarFunctionText(ctx);
    return null;
  }

  // Visit a terminal node.
  @Override
  public Void visitTerminal(TerminalNode node) {

    // Add the text of the terminal token
    if (Token.EOF != node.getSymbol().getType())
    {
      // Every non-EOF terminal is written with its trailing hidden text, so hidden text is
      // normally attached to the right of the token before it. That is why other visitors mostly
      // look to the right.
      m_statementBuilder.append(node.getText());

      addHiddenTokens(node, hiddenTokenSide.RIGHT, false);
    }
    return null;
  }


  @Override
  public Void visitArg(JDBCEscaperGrammar.ArgContext ctx) {
    return super.visitArg(ctx);
  }

  /**
   * Adds the statement generated from the last statement processed to the list.
   */
  private void addStatement() {
    // The builder itself is handed over, not a copy of its text, so later appends to this builder,
    // such as the EOF tail, show up in the stored statement. This is why visitGenericStatement
    // creates a new builder rather than clearing the old one.
    ProcessedStatement newStatement = new ProcessedStatement(m_statementBuilder, m_paramCount, m_isUnload, m_storedProcedureHelper.m_procedureName, m_storedProcedureHelper.m_hasReturnParameter, m_storedProcedureHelper.m_paramsInfo);
    m_statements.add(newStatement);
    // The running total is the sum of per-statement counts, so a statement's parameters count only
    // once, when it is added.
    m_totalParamCount = m_totalParamCount + newStatement.getParamCount();
  }

  /**
   * Visit a generic statement node, append its text to the query and add it to the statement list.
   *
   * @param ctx the generic statement to visit.
   * @return null.
   */
  private Void visitGenericStatement(ParserRuleContext ctx) {
    // Each statement starts with fresh builder, parameter count, UNLOAD flag and procedure info.
    // This state must be reset before visiting children, or values from the previous statement
    // would leak into this one.
    m_statementBuilder = new StringBuilder();
    m_paramCount = 0;
    m_isUnload = false;
    m_storedProcedureHelper.resetInfos();
    visitChildren(ctx);

    // Append the text for the statement to our query.
    m_queryBuilder.append(m_statementBuilder.toString());

   //If there is a \n token at the end, remove it.
    int indexOfLastChar = m_statementBuilder.length() - 1;

    // Strips a single trailing newline from the statement only; the query builder above already
    // received the text with the newline. The check 0 < index keeps a statement that is just one
    // newline unchanged.
    if (0 < indexOfLastChar && m_statementBuilder.lastIndexOf("\n") == indexOfLastChar) {
      m_statementBuilder.deleteCharAt(indexOfLastChar); //remove the last string builder element if it's \n
    }

    // Wrap up the current statement and add it to the processed statement list.
    addStatement();
    return null;
  }

  // The side of a token from which hidden tokens are collected.
  protected enum hiddenTokenSide {
    RIGHT,
    LEFT
  }

  /**
   * This utility function adds the hidden tokens to the right or left of the stop token of the specified
   * context to the string currently being built.
   *
   * @param ctx                 The parser rule context whose stop token is used.
   * @param side                Whether to access the hidden token to the left or right.
   * @param isCommentNodeRemove Whether to strip a leading blank from the first hidden token.
   */
  protected void addHiddenTokens(ParserRuleContext ctx, hiddenTokenSide side, boolean isCommentNodeRemove) {
    if (null != ctx) {
      addHiddenTokens(ctx.getStop(), side, isCommentNodeRemove);
    }
  }

  /**
   * This utility function adds the hidden token to the right or left of the specified terminal node
   * to the string currently being built.
   *
   * @param node                The terminal node whose token is used.
   * @param side                Whether to access the hidden token to the left or right.
   * @param isCommentNodeRemove Whether to strip a leading blank from the first hidden token.
   */
  protected void addHiddenTokens(TerminalNode node, hiddenTokenSide side, boolean isCommentNodeRemove) {
    if (null != node) {
      addHiddenTokens(node.getSymbol(), side, isCommentNodeRemove);
    }
  }

  /**
   * This utility function adds the hidden token to the right or left of the specified
   * token to the string currently being built.
   *
   * @param token               The token whose hidden tokens are added.
   * @param side                Whether to access the hidden token to the left or right.
   * @param isCommentNodeRemove Whether to strip a leading blank from the first hidden token.
   */
  protected void addHiddenTokens(Token token, hiddenTokenSide side, boolean isCommentNodeRemove) {
    // Tokens not taken from the stream have index -1 and are ignored. ANTLR returns null, not an
    // empty list, when there are no hidden tokens on that side.
    int tokenIndex = token.getTokenIndex();
    if (0 <= tokenIndex) {
      List<Token> hiddens = null;
      if (side == hiddenTokenSide.RIGHT) {
        hiddens = m_tokens.getHiddenTokensToRight(tokenIndex);
      } else {
        hiddens = m_tokens.getHiddenTokensToLeft(tokenIndex);
      }
      if (null != hiddens) {
        boolean first = true;
        for (Token hiddenToken : hiddens) {
          String hText = hiddenToken.getText();
          // Strip one leading space from the first hidden token only, when requested.
          if (first && isCommentNodeRemove && SPACE == hText.charAt(0)) {
            hText = hText.substring(1);
          }
          first = false; // only apply once
          m_statementBuilder.append(hText);
        }
      }
    }
  }

  /**
   * This utility function retrieves the hidden tokens to the right or left of the stop token of the specified
   * parser rule context as a single string.
   *
   * @param ctx  The parser rule context whose stop token is used.
   * @param side Whether to access the hidden token to the left or right.
   */
  protected String getHiddenTokens(ParserRuleContext ctx, hiddenTokenSide side) {
    // Unlike the other overloads, this one does not check for null; a null ctx or stop token
    // throws.
    return getHiddenTokens(ctx.getStop(), side);
  }

  /**
   * This utility function to retrieves the hidden tokens to the right or left of the specified terminal node
   * as a single string.
   *
   * @param node The terminal node we want to retrieve the hidden tokens for.
   * @param side Whether to access the hidden token to the left or right.
   */
  protected String getHiddenTokens(TerminalNode node, hiddenTokenSide side) {
    if (null != node) {
      return getHiddenTokens(node.getSymbol(), side);
    }
    return null;
  }

  /**
   * This utility function retrieves the hidden tokens to the right or left of the specified token.
   *
   * @param token The token we want to retrieve the hidden tokens from.
   * @param side  Whether to access the hidden token to the left or right.
   */
  protected String getHiddenTokens(Token token, hiddenTokenSide side) {
    String hiddenString = null;
    int tokenIndex = token.getTokenIndex();
    // Returns null, not an empty string, when the token has no index or there are no hidden
    // tokens. Callers test for null before appending.
    if (0 <= tokenIndex) {
      List<Token> hiddens = null;
      if (side == hiddenTokenSide.RIGHT) {
        hiddens = m_tokens.getHiddenTokensToRight(tokenIndex);
      } else {
        hiddens = m_tokens.getHiddenTokensToLeft(tokenIndex);
      }
      if (null != hiddens) {
        StringBuilder builder = new StringBuilder();
        for (Token hiddenToken : hiddens) {
          builder.append(hiddenToken.getText());
        }
        hiddenString = builder.toString();
      }
    }
    return hiddenString;
  }

  /**
   * Holds the statements, the summed parameter count, the rebuilt query text and the
   * output-parameter flag from one replace() call. The statement list is the replacer's own list,
   * not a copy.
   */
  public class EscaperResult {
    protected List<ProcessedStatement> m_statements = null;
    protected int m_totalParamCount = 0;
    protected String m_query;
    protected boolean m_containsCallWithOutput = false;

    /**
     * Class constructor specifying the statements and the total parameter count.
     *
     * @param statements The list of parsed statements that constitute the query.
     * @param paramCount The total number of parameters in the query.
     */
    private EscaperResult(List<ProcessedStatement> statements, int paramCount, String query, boolean containOutputParam) {
      m_statements = statements;
      m_totalParamCount = paramCount;
      m_query = query;
      m_containsCallWithOutput = containOutputParam;
    }

    public boolean getContainsCallWithOutput() {
      return m_containsCallWithOutput;
    }

    /**
     * Retrieve the list of parsed statements that constitute the query.
     */
    public List<ProcessedStatement> getStatements() {
      return m_statements;
    }

    /**
     * Retrieve the total number of parameters in the query.
     */
    public int getTotalParamCount() {
      return m_totalParamCount;
    }

    /**
     * Retrieve the full query text.
     *
     * @return the query text.
     */
    public String getQuery() {
      return m_query;
    }

  }

  public class NoOpSPHelper extends AbstractStoredProcedureHelper {

    @Override
    public AbstractStoredProcedureHelper.ParamInfo getArg(int index) {
      AbstractStoredProcedureHelper.ParamInfo info = new AbstractStoredProcedureHelper.ParamInfo();
      // The no-op helper reports every argument with the same fixed mode value, whatever the
      // index.
      info.m_paramMode = 1;
      return info;
    }

    @Override
    public void getArgInfoForStoredProcedure(String procedureName, String extra) throws Exception {
      // Only records the name; no argument details are looked up.
      m_procedureName = procedureName;
    }
  }
}
