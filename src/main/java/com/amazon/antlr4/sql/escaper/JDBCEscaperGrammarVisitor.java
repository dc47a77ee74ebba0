/*
 * Declares one callback per rule context of JDBCEscaperGrammar, so that a visitor with result type
 * T can walk a parsed query tree. ParseTreeVisitor supplies the generic visit, visitChildren,
 * visitTerminal and visitErrorNode entry points. Each context node's accept method dispatches to
 * the matching callback here, and the implementation decides whether to descend into the node's
 * children. The interface holds no state and fixes no call order; any order comes from the tree
 * shape and the implementing visitor.
 */
package com.amazon.antlr4.sql.escaper;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * Each method takes the context type named after one grammar rule. Every concrete implementer must
 * supply all of them, so a new rule context needs a new method both here and in each implementing
 * class.
 */
public interface JDBCEscaperGrammarVisitor<T> extends ParseTreeVisitor<T> {
	/**
	 * PGJDBCParse.escape builds the tree root with parser.query(), which yields a QueryContext.
	 * When that root is passed to visit, this is the first callback reached.
	 */
	T visitQuery(JDBCEscaperGrammar.QueryContext paramQueryContext);

	/**
	 * StatementContext and LastStatementContext arrive through separate callbacks, so behaviour
	 * shared by both must be written in both or factored out by the implementer.
	 */
	T visitStatement(JDBCEscaperGrammar.StatementContext paramStatementContext);

	T visitLastStatement(JDBCEscaperGrammar.LastStatementContext paramLastStatementContext);

	T visitUnloadStatement(JDBCEscaperGrammar.UnloadStatementContext paramUnloadStatementContext);

	/**
	 * Token, NonLiteral and Literal contexts each have their own callback, so literal and
	 * non-literal pieces can be handled apart without checking token types by hand.
	 */
	T visitToken(JDBCEscaperGrammar.TokenContext paramTokenContext);

	T visitNonLiteral(JDBCEscaperGrammar.NonLiteralContext paramNonLiteralContext);

	T visitLiteral(JDBCEscaperGrammar.LiteralContext paramLiteralContext);

	T visitParam(JDBCEscaperGrammar.ParamContext paramParamContext);

	/**
	 * Tokens matched by these two rules get callbacks separate from visitToken, so an implementer
	 * can treat them differently from ordinary tokens.
	 */
	T visitEscTokenOutsideEscSeq(JDBCEscaperGrammar.EscTokenOutsideEscSeqContext paramEscTokenOutsideEscSeqContext);

	T visitArgTokenOutsideFnCall(JDBCEscaperGrammar.ArgTokenOutsideFnCallContext paramArgTokenOutsideFnCallContext);

	/**
	 * If an implementation returns without calling visitChildren or visit on its children, no
	 * callback runs for any node below it in that subtree.
	 */
	T visitEscapeSequence(JDBCEscaperGrammar.EscapeSequenceContext paramEscapeSequenceContext);

	T visitDateLiteral(JDBCEscaperGrammar.DateLiteralContext paramDateLiteralContext);

	T visitTimeLiteral(JDBCEscaperGrammar.TimeLiteralContext paramTimeLiteralContext);

	T visitTimestampLiteral(JDBCEscaperGrammar.TimestampLiteralContext paramTimestampLiteralContext);

	T visitLikeEscapeClause(JDBCEscaperGrammar.LikeEscapeClauseContext paramLikeEscapeClauseContext);

	/**
	 * The name keeps the rule's mixed-case spelling, LimitCLause; an implementer using different
	 * casing would declare a new method and leave this one unimplemented.
	 */
	T visitLimitCLause(JDBCEscaperGrammar.LimitCLauseContext paramLimitCLauseContext);

	T visitOuterJoin(JDBCEscaperGrammar.OuterJoinContext paramOuterJoinContext);

	T visitOuterJoinType(JDBCEscaperGrammar.OuterJoinTypeContext paramOuterJoinTypeContext);

	T visitTable2(JDBCEscaperGrammar.Table2Context paramTable2Context);

	T visitSearchCondition(JDBCEscaperGrammar.SearchConditionContext paramSearchConditionContext);

	/**
	 * The callbacks from visitAbs through visitTruncate, visitConcat through visitUcase,
	 * visitCurdate through visitYear, and visitDatabase through visitUser each take one function's
	 * context. An implementer that handles them alike can forward them all to one shared method.
	 */
	T visitAbs(JDBCEscaperGrammar.AbsContext paramAbsContext);

	T visitAcos(JDBCEscaperGrammar.AcosContext paramAcosContext);

	T visitAscii(JDBCEscaperGrammar.AsciiContext paramAsciiContext);

	T visitAsin(JDBCEscaperGrammar.AsinContext paramAsinContext);

	T visitAtan(JDBCEscaperGrammar.AtanContext paramAtanContext);

	T visitAtan2(JDBCEscaperGrammar.Atan2Context paramAtan2Context);

	T visitCeiling(JDBCEscaperGrammar.CeilingContext paramCeilingContext);

	T visitCos(JDBCEscaperGrammar.CosContext paramCosContext);

	T visitCot(JDBCEscaperGrammar.CotContext paramCotContext);

	T visitDegrees(JDBCEscaperGrammar.DegreesContext paramDegreesContext);

	T visitExp(JDBCEscaperGrammar.ExpContext paramExpContext);

	T visitFloor(JDBCEscaperGrammar.FloorContext paramFloorContext);

	T visitMod(JDBCEscaperGrammar.ModContext paramModContext);

	T visitPi(JDBCEscaperGrammar.PiContext paramPiContext);

	T visitPower(JDBCEscaperGrammar.PowerContext paramPowerContext);

	T visitRadians(JDBCEscaperGrammar.RadiansContext paramRadiansContext);

	T visitRand(JDBCEscaperGrammar.RandContext paramRandContext);

	T visitRound(JDBCEscaperGrammar.RoundContext paramRoundContext);

	T visitSign(JDBCEscaperGrammar.SignContext paramSignContext);

	T visitSin(JDBCEscaperGrammar.SinContext paramSinContext);

	T visitSoundex(JDBCEscaperGrammar.SoundexContext paramSoundexContext);

	T visitSqrt(JDBCEscaperGrammar.SqrtContext paramSqrtContext);

	T visitTan(JDBCEscaperGrammar.TanContext paramTanContext);

	T visitLog(JDBCEscaperGrammar.LogContext paramLogContext);

	T visitLog10(JDBCEscaperGrammar.Log10Context paramLog10Context);

	T visitTruncate(JDBCEscaperGrammar.TruncateContext paramTruncateContext);

	T visitConcat(JDBCEscaperGrammar.ConcatContext paramConcatContext);

	T visitLeft(JDBCEscaperGrammar.LeftContext paramLeftContext);

	T visitRepeat(JDBCEscaperGrammar.RepeatContext paramRepeatContext);

	T visitReplace(JDBCEscaperGrammar.ReplaceContext paramReplaceContext);

	T visitRight(JDBCEscaperGrammar.RightContext paramRightContext);

	T visitChar_fn(JDBCEscaperGrammar.Char_fnContext paramChar_fnContext);

	T visitCharLength(JDBCEscaperGrammar.CharLengthContext paramCharLengthContext);

	T visitDifference(JDBCEscaperGrammar.DifferenceContext paramDifferenceContext);

	T visitInsert(JDBCEscaperGrammar.InsertContext paramInsertContext);

	T visitLcase(JDBCEscaperGrammar.LcaseContext paramLcaseContext);

	T visitLocate(JDBCEscaperGrammar.LocateContext paramLocateContext);

	T visitLtrim(JDBCEscaperGrammar.LtrimContext paramLtrimContext);

	T visitOctetLength(JDBCEscaperGrammar.OctetLengthContext paramOctetLengthContext);

	T visitPosition(JDBCEscaperGrammar.PositionContext paramPositionContext);

	T visitPosition_chars(JDBCEscaperGrammar.Position_charsContext paramPosition_charsContext);

	T visitPosition_octets(JDBCEscaperGrammar.Position_octetsContext paramPosition_octetsContext);

	T visitRtrim(JDBCEscaperGrammar.RtrimContext paramRtrimContext);

	T visitSpace(JDBCEscaperGrammar.SpaceContext paramSpaceContext);

	T visitSubstringChar(JDBCEscaperGrammar.SubstringCharContext paramSubstringCharContext);

	T visitSubstringOctet(JDBCEscaperGrammar.SubstringOctetContext paramSubstringOctetContext);

	T visitUcase(JDBCEscaperGrammar.UcaseContext paramUcaseContext);

	T visitCurdate(JDBCEscaperGrammar.CurdateContext paramCurdateContext);

	T visitCurtime(JDBCEscaperGrammar.CurtimeContext paramCurtimeContext);

	T visitCurtimestamp(JDBCEscaperGrammar.CurtimestampContext paramCurtimestampContext);

	T visitDayName(JDBCEscaperGrammar.DayNameContext paramDayNameContext);

	T visitDayOfMonth(JDBCEscaperGrammar.DayOfMonthContext paramDayOfMonthContext);

	T visitDayofweek(JDBCEscaperGrammar.DayofweekContext paramDayofweekContext);

	T visitDayofyear(JDBCEscaperGrammar.DayofyearContext paramDayofyearContext);

	T visitExtract(JDBCEscaperGrammar.ExtractContext paramExtractContext);

	T visitHour(JDBCEscaperGrammar.HourContext paramHourContext);

	T visitMinute(JDBCEscaperGrammar.MinuteContext paramMinuteContext);

	T visitMonth(JDBCEscaperGrammar.MonthContext paramMonthContext);

	T visitMonthname(JDBCEscaperGrammar.MonthnameContext paramMonthnameContext);

	T visitQuarter(JDBCEscaperGrammar.QuarterContext paramQuarterContext);

	T visitSecond(JDBCEscaperGrammar.SecondContext paramSecondContext);

	T visitTimestampadd(JDBCEscaperGrammar.TimestampaddContext paramTimestampaddContext);

	T visitTimestampdiff(JDBCEscaperGrammar.TimestampdiffContext paramTimestampdiffContext);

	T visitWeek(JDBCEscaperGrammar.WeekContext paramWeekContext);

	T visitYear(JDBCEscaperGrammar.YearContext paramYearContext);

	T visitDatabase(JDBCEscaperGrammar.DatabaseContext paramDatabaseContext);

	T visitIfnull(JDBCEscaperGrammar.IfnullContext paramIfnullContext);

	T visitUser(JDBCEscaperGrammar.UserContext paramUserContext);

	T visitConvert(JDBCEscaperGrammar.ConvertContext paramConvertContext);

	T visitSqlType(JDBCEscaperGrammar.SqlTypeContext paramSqlTypeContext);

	/**
	 * CallProc, ProcName, ReturnArg, ArgumentList and Arg each arrive through a separate callback.
	 * ProcessedStatement keeps a procedure name, a return-parameter flag and parameter infos per
	 * statement, which an implementer can fill from these nodes.
	 */
	T visitCallProc(JDBCEscaperGrammar.CallProcContext paramCallProcContext);

	T visitProcName(JDBCEscaperGrammar.ProcNameContext paramProcNameContext);

	T visitReturnArg(JDBCEscaperGrammar.ReturnArgContext paramReturnArgContext);

	T visitArgumentList(JDBCEscaperGrammar.ArgumentListContext paramArgumentListContext);

	T visitArg(JDBCEscaperGrammar.ArgContext paramArgContext);

	/**
	 * InvalidEscapeSequenceContext is a rule context, so such input reaches this callback as an
	 * ordinary node, not through visitErrorNode.
	 */
	T visitInvalidEscapeSequence(JDBCEscaperGrammar.InvalidEscapeSequenceContext paramInvalidEscapeSequenceContext);
}
