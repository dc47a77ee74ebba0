/*
 * Tokens of SQL text with JDBC escapes. Blanks and comments go to hidden channels, except in front
 * of the braces, commas, closing parentheses, parameter markers and CHARACTERS, whose tokens carry
 * them, and at the start of the text or after a right brace or a parameter marker, where the next
 * token (or EOF) carries them: the replacers write no hidden text next to those.
 */
lexer grammar JDBCEscaperLexer;

options { caseInsensitive = true; }

channels { BLANK_CHANNEL, COMMENT_CHANNEL }

@members {
    private int m_lastTokenType = 0;

    @Override
    public Token emit() {
        Token token = super.emit();
        m_lastTokenType = token.getType();
        return token;
    }

    private boolean isAttachedToNext() {
        return 0 == m_lastTokenType || RBRACE == m_lastTokenType || PARAM == m_lastTokenType;
    }
}

LBRACE : BLANKS_OR_COMMENTS '{' ;
RBRACE : BLANKS_OR_COMMENTS '}' ;
SEMI : ';' ;
PARAM : BLANKS_OR_COMMENTS '?' ;
EQUAL : '=' ;
COMMA : BLANKS_OR_COMMENTS ',' ;
LPAREN : '(' ;
RPAREN : BLANKS_OR_COMMENTS ')' ;
FN : 'fn' ;
CALL : 'call' ;
OUTER_JOIN_MARKER : 'oj' ;
D : 'd' ;
T : 't' ;
TS : 'ts' ;
DATE_LITERAL : '\'' DATE '\'' ;
TIME_LITERAL : '\'' TIME '\'' ;
TIMESTAMP_LITERAL : '\'' DATE ' '+ TIME '\'' ;

ABS : 'abs' ;
ACOS : 'acos' ;
ASCII : 'ascii' ;
ASIN : 'asin' ;
ATAN : 'atan' ;
ATAN2 : 'atan2' ;
CEILING : 'ceiling' ;
COS : 'cos' ;
COT : 'cot' ;
DEGREES : 'degrees' ;
EXP : 'exp' ;
FLOOR : 'floor' ;
MOD : 'mod' ;
PI : 'pi' ;
POWER : 'power' ;
RADIANS : 'radians' ;
RAND : 'rand' ;
ROUND : 'round' ;
SIGN : 'sign' ;
SIN : 'sin' ;
SOUNDEX : 'soundex' ;
SQRT : 'sqrt' ;
TAN : 'tan' ;
LOG : 'log' ;
LOG10 : 'log10' ;
TRUNCATE : 'truncate' ;
CONCAT : 'concat' ;
LEFT : 'left' ;
REPEAT : 'repeat' ;
REPLACE : 'replace' ;
RIGHT : 'right' ;
CHAR : 'char' ;
CHAR_LENGTH : 'char_length' | 'character_length' ;
DIFFERENCE : 'difference' ;
INSERT : 'insert' ;
LCASE : 'lcase' ;
LOCATE : 'locate' ;
LTRIM : 'ltrim' ;
OCTET_LENGTH : 'octet_length' ;
POSITION : 'position' ;
RTRIM : 'rtrim' ;
SPACE : 'space' ;
SUBSTRING : 'substring' ;
UCASE : 'ucase' ;
CURDATE : 'curdate' | 'current_date' ;
CURTIME : 'curtime' | 'current_time' ;
CURTIMESTAMP : 'now' | 'current_timestamp' ;
DAYNAME : 'dayname' ;
DAYOFMONTH : 'dayofmonth' ;
DAYOFWEEK : 'dayofweek' ;
DAYOFYEAR : 'dayofyear' ;
EXTRACT : 'extract' ;
HOUR : 'hour' ;
MINUTE : 'minute' ;
MONTH : 'month' ;
MONTHNAME : 'monthname' ;
QUARTER : 'quarter' ;
SECOND : 'second' ;
TIMESTAMPADD : 'timestampadd' ;
TIMESTAMPDIFF : 'timestampdiff' ;
WEEK : 'week' ;
YEAR : 'year' ;
DATABASE : 'database' ;
IFNULL : 'ifnull' ;
USER : 'user' ;
CONVERT : 'convert' ;

IN : 'in' ;
FROM : 'from' ;
CHARACTERS : BLANKS_OR_COMMENTS 'characters' ;
OCTETS : 'octets' ;
OUTER : 'outer' ;
JOIN : 'join' ;
ON : 'on' ;
FULL : 'full' ;
INNER : 'inner' ;
UNLOAD : 'unload' ;
OFFSET : 'offset' ;

STRING
    : '\'' ( ~'\'' | '\'\'' )* '\''
    | 'e\'' ( ~[\\'] | '\'\'' | '\\' . )* '\''
    ;
DOLLAR_STRING : '$' TAG? '$' .*? '$' TAG? '$' ;
QUOTED_ID : '"' ( ~'"' | '""' )* '"' ;
NUMBER : [0-9]+ ( '.' [0-9]* )? ( 'e' [+-]? [0-9]+ )? | '.' [0-9]+ ;

ATTACHED_BLANK : { isAttachedToNext() }? ( BLANK_CHAR | BLOCK_COMMENT | DASH_COMMENT )+ -> more ;
BLANK : BLANK_CHAR+ -> channel(BLANK_CHANNEL) ;
COMMENT : BLOCK_COMMENT -> channel(COMMENT_CHANNEL) ;
LINE_COMMENT : DASH_COMMENT -> channel(COMMENT_CHANNEL) ;

ESCAPE : 'escape' ;
LIMIT : 'limit' ;

IDENT : [a-z_\u0080-\uFFFF] [a-z0-9_$.\u0080-\uFFFF]* ;
OTHER : . ;

fragment BLANK_CHAR : [ \t\r\n\f] ;
fragment BLOCK_COMMENT : '/*' .*? '*/' ;
fragment DASH_COMMENT : '--' ~[\r\n]* ;
fragment ENDED_DASH_COMMENT : DASH_COMMENT '\r'? '\n' ;
fragment BLANKS_OR_COMMENTS : ( BLANK_CHAR | BLOCK_COMMENT | ENDED_DASH_COMMENT )* ;
fragment DATE : [0-9]+ '-' [0-9]+ '-' [0-9]+ ;
fragment TIME : [0-9]+ ':' [0-9]+ ':' [0-9]+ ( '.' [0-9]* )? ;
fragment TAG : [a-z_] [a-z0-9_]* ;
