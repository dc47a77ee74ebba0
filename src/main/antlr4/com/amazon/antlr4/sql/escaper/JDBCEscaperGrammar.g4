/*
 * SQL text with JDBC escapes, as PGJDBCReplacer and NoOpJDBCReplacer walk it: statements split on
 * semicolons, escapes in braces, everything else passed through as tokens. One rule or labelled
 * alternative per method of JDBCEscaperGrammarVisitor.
 */
parser grammar JDBCEscaperGrammar;

options { tokenVocab = JDBCEscaperLexer; }

query : statement* lastStatement? EOF ;

statement : ( unloadStatement | token* ) SEMI ;

lastStatement : unloadStatement | token+ ;

unloadStatement : UNLOAD token* ;

token
    : nonLiteral
    | literal
    | param
    | escapeSequence
    | invalidEscapeSequence
    | escTokenOutsideEscSeq
    | argTokenOutsideFnCall
    | LPAREN token* RPAREN
    | COMMA
    | EQUAL
    ;

nonLiteral : IDENT | QUOTED_ID | OTHER ;

literal : STRING | DOLLAR_STRING | NUMBER | DATE_LITERAL | TIME_LITERAL | TIMESTAMP_LITERAL ;

param : PARAM ;

escTokenOutsideEscSeq
    : FN | CALL | OUTER_JOIN_MARKER | D | T | TS | ESCAPE | LIMIT | OFFSET | UNLOAD
    | OUTER | JOIN | ON | FULL | INNER
    ;

argTokenOutsideFnCall
    : ABS | ACOS | ASCII | ASIN | ATAN | ATAN2 | CEILING | COS | COT | DEGREES | EXP | FLOOR
    | MOD | PI | POWER | RADIANS | RAND | ROUND | SIGN | SIN | SOUNDEX | SQRT | TAN | LOG
    | LOG10 | TRUNCATE | CONCAT | LEFT | REPEAT | REPLACE | RIGHT | CHAR | CHAR_LENGTH
    | DIFFERENCE | INSERT | LCASE | LOCATE | LTRIM | OCTET_LENGTH | POSITION | RTRIM | SPACE
    | SUBSTRING | UCASE | CURDATE | CURTIME | CURTIMESTAMP | DAYNAME | DAYOFMONTH | DAYOFWEEK
    | DAYOFYEAR | EXTRACT | HOUR | MINUTE | MONTH | MONTHNAME | QUARTER | SECOND
    | TIMESTAMPADD | TIMESTAMPDIFF | WEEK | YEAR | DATABASE | IFNULL | USER | CONVERT
    | IN | FROM | CHARACTERS | OCTETS
    ;

escapeSequence
    : LBRACE FN ( scalarFunction | token+ ) RBRACE
    | LBRACE OUTER_JOIN_MARKER outerJoin RBRACE
    | LBRACE dateLiteral RBRACE
    | LBRACE timeLiteral RBRACE
    | LBRACE timestampLiteral RBRACE
    | LBRACE likeEscapeClause RBRACE
    | LBRACE limitCLause RBRACE
    | LBRACE callProc RBRACE
    ;

dateLiteral : D DATE_LITERAL ;

timeLiteral : T TIME_LITERAL ;

timestampLiteral : TS TIMESTAMP_LITERAL ;

likeEscapeClause : ESCAPE literal ;

limitCLause : LIMIT token+ ;

outerJoin : tableName=table2 outerJoinType JOIN table2 ON searchCondition ;

outerJoinType : ( LEFT | RIGHT | FULL ) OUTER? | INNER ;

table2 : ( nonLiteral | D | T | TS | LPAREN token* RPAREN )+ ;

searchCondition : token+ ;

scalarFunction
    : ABS LPAREN arg RPAREN                                                  # abs
    | ACOS LPAREN arg RPAREN                                                 # acos
    | ASCII LPAREN arg RPAREN                                                # ascii
    | ASIN LPAREN arg RPAREN                                                 # asin
    | ATAN LPAREN arg RPAREN                                                 # atan
    | ATAN2 LPAREN arg COMMA arg RPAREN                                      # atan2
    | CEILING LPAREN arg RPAREN                                              # ceiling
    | COS LPAREN arg RPAREN                                                  # cos
    | COT LPAREN arg RPAREN                                                  # cot
    | DEGREES LPAREN arg RPAREN                                              # degrees
    | EXP LPAREN arg RPAREN                                                  # exp
    | FLOOR LPAREN arg RPAREN                                                # floor
    | MOD LPAREN arg COMMA arg RPAREN                                        # mod
    | PI LPAREN RPAREN                                                       # pi
    | POWER LPAREN arg COMMA arg RPAREN                                      # power
    | RADIANS LPAREN arg RPAREN                                              # radians
    | RAND LPAREN arg? RPAREN                                                # rand
    | ROUND LPAREN arg COMMA arg RPAREN                                      # round
    | SIGN LPAREN arg RPAREN                                                 # sign
    | SIN LPAREN arg RPAREN                                                  # sin
    | SOUNDEX LPAREN arg RPAREN                                              # soundex
    | SQRT LPAREN arg RPAREN                                                 # sqrt
    | TAN LPAREN arg RPAREN                                                  # tan
    | LOG LPAREN arg RPAREN                                                  # log
    | LOG10 LPAREN arg RPAREN                                                # log10
    | TRUNCATE LPAREN arg COMMA arg RPAREN                                   # truncate
    | CONCAT LPAREN arg COMMA arg RPAREN                                     # concat
    | LEFT LPAREN arg COMMA arg RPAREN                                       # left
    | REPEAT LPAREN arg COMMA arg RPAREN                                     # repeat
    | REPLACE LPAREN arg COMMA arg COMMA arg RPAREN                          # replace
    | RIGHT LPAREN arg COMMA arg RPAREN                                      # right
    | CHAR LPAREN arg RPAREN                                                 # char_fn
    | CHAR_LENGTH LPAREN arg ( COMMA ( CHARACTERS | OCTETS ) )? RPAREN       # charLength
    | DIFFERENCE LPAREN arg COMMA arg RPAREN                                 # difference
    | INSERT LPAREN arg COMMA arg COMMA arg COMMA arg RPAREN                  # insert
    | LCASE LPAREN arg RPAREN                                                # lcase
    | LOCATE LPAREN arg COMMA arg ( COMMA arg )? RPAREN                      # locate
    | LTRIM LPAREN arg RPAREN                                                # ltrim
    | OCTET_LENGTH LPAREN arg RPAREN                                         # octetLength
    | POSITION LPAREN arg IN arg RPAREN                                      # position
    | POSITION LPAREN arg IN arg COMMA CHARACTERS RPAREN                     # position_chars
    | POSITION LPAREN arg IN arg COMMA OCTETS RPAREN                         # position_octets
    | RTRIM LPAREN arg RPAREN                                                # rtrim
    | SPACE LPAREN arg RPAREN                                                # space
    | SUBSTRING LPAREN arg COMMA arg ( COMMA arg )? ( COMMA CHARACTERS )? RPAREN  # substringChar
    | SUBSTRING LPAREN text=arg COMMA start=arg COMMA length=arg COMMA OCTETS RPAREN # substringOctet
    | UCASE LPAREN arg RPAREN                                                # ucase
    | CURDATE ( LPAREN RPAREN )?                                             # curdate
    | CURTIME ( LPAREN RPAREN )?                                             # curtime
    | CURTIMESTAMP ( LPAREN arg? RPAREN )?                                   # curtimestamp
    | DAYNAME LPAREN arg RPAREN                                              # dayName
    | DAYOFMONTH LPAREN arg RPAREN                                           # dayOfMonth
    | DAYOFWEEK LPAREN arg RPAREN                                            # dayofweek
    | DAYOFYEAR LPAREN arg RPAREN                                            # dayofyear
    | EXTRACT LPAREN arg FROM arg RPAREN                                     # extract
    | HOUR LPAREN arg RPAREN                                                 # hour
    | MINUTE LPAREN arg RPAREN                                               # minute
    | MONTH LPAREN arg RPAREN                                                # month
    | MONTHNAME LPAREN arg RPAREN                                            # monthname
    | QUARTER LPAREN arg RPAREN                                              # quarter
    | SECOND LPAREN arg RPAREN                                               # second
    | TIMESTAMPADD LPAREN intervalType=arg COMMA arg COMMA arg RPAREN        # timestampadd
    | TIMESTAMPDIFF LPAREN intervalType=arg COMMA arg COMMA arg RPAREN       # timestampdiff
    | WEEK LPAREN arg RPAREN                                                 # week
    | YEAR LPAREN arg RPAREN                                                 # year
    | DATABASE LPAREN RPAREN                                                 # database
    | IFNULL LPAREN arg COMMA arg RPAREN                                     # ifnull
    | USER LPAREN RPAREN                                                     # user
    | CONVERT LPAREN arg COMMA sqlType RPAREN                                # convert
    ;

sqlType : ( nonLiteral | argTokenOutsideFnCall | escTokenOutsideEscSeq )+ ( LPAREN token* RPAREN )? ;

callProc : returnArg? CALL procName ( LPAREN argumentList RPAREN )? ;

procName : nonLiteral+ ;

returnArg : param EQUAL ;

argumentList : ( arg ( COMMA arg )* )? ;

arg
    : ( nonLiteral | literal | param | escapeSequence | escTokenOutsideEscSeq
      | argTokenOutsideFnCall | EQUAL | LPAREN token* RPAREN )+
    ;

invalidEscapeSequence : LBRACE token* RBRACE ;
