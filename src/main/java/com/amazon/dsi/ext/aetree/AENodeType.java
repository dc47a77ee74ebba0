/*
 * Lists the node types of the native tree in the order of the native type codes, followed by
 * INVALID. getType converts a native code to a constant by indexing values(), and AENodeFactory
 * sizes and indexes its creator table by these same ordinals. Constants marked Unsupported have no
 * wrapper there.
 */
package com.amazon.dsi.ext.aetree;

import java.security.InvalidParameterException;

/**
 * Enum of all supported node types in the tree. 
 *
 */
public enum AENodeType {
    /**
     * Declaration order is the contract: ordinals must equal the native codes, so inserting,
     * removing or reordering a constant shifts every later mapping here and in the factory.
     */
    BX_AND,
    
    BX_BETWEENPREDICATE,    // Unsupported
    
    BX_BOOLEANTRUE,
    
    BX_COMPARISON,
    
    BX_EXISTSPREDICATE,

    BX_INPREDICATE,
    
    BX_LIKEPREDICATE,
    
    BX_NOT,
    
    BX_NULLPREDICATE,

    BX_OR,
    
    BX_QUANTIFIEDCOMPARISON,
    
    RX_AGGREGATE,
    
    RX_CROSSJOIN,
    
    RX_DISTINCT,
    
    RX_DUMMYTABLE,
    
    RX_EXCEPT,          // Unsupported
    
    RX_INTERSECT,       // Unsupported
    
    RX_JOIN,

    RX_NATIVEQUERY,     // Unsupported
    
    RX_PIVOT,           // Unsupported
    
    RX_PROCEDURE,        
    
    RX_PROJECT,
    
    RX_SELECT,
    
    RX_SUBQUERY,
    
    RX_TABLE,
    
    RX_TABLECONSTRUCTOR, // Unsupported
    
    RX_TOP,
    
    RX_UNION,           // Unsupported
    
    RX_UNPIVOT,         // Unsupported

    RX_INSERTIONTABLE,  // Unsupported
    
    VX_ADD,
    
    VX_AGGR_FN,
    
    VX_BOOLEAN,         // Unsupported
    
    VX_CASTFN,
    
    VX_COLUMN,

    VX_COUNTSTAR,
    
    VX_CUSTOM_AGGR_FN,  // Unsupported
    
    VX_CUSTOM_SCALAR_FN,// Unsupported

    VX_DEFAULT,         // Unsupported

    VX_DIVIDE,
    
    VX_INTERVAL_LITERAL,
    
    VX_LITERAL,
    
    VX_MULTIPLY,
    
    VX_NATIVEVALUE,     // Unsupported
    
    VX_NEGATE,
    
    VX_NULL,
    
    VX_PARAMETER,
    
    VX_PROXY_COLUMN,
    
    VX_RELATIONSHIP_COLUMN,

    VX_RENAME,
    
    VX_SCALARFN,
    
    VX_SEARCHEDCASE,    // Unsupported
    
    VX_SEARCHEDWHENCLAUSE,// Unsupported
    
    VX_SIMPLECASE,
    
    VX_SIMPLEWHENCLAUSE,// Unsupported

    VX_SUBQUERY,
    
    VX_SUBTRACT,

    VALUELIST, 
    
    PIVOTCOLUMN,        // Unsupported
    
    PIVOTCOLUMNLIST,    // Unsupported

    SORT, 

    SETCLAUSE,          // Unsupported

    SETCLAUSELIST,      // Unsupported

    TOPNSORT,

    UNPIVOTGROUPDEFINITION,     // Unsupported
    
    UNPIVOTGROUPDEFINITIONLIST, // Unsupported

    STMT_ALTERTABLE,

    STMT_CREATEINDEX,

    STMT_CREATETABLE,

    STMT_CREATETABLEASSELECT,

    STMT_CREATEVIEW,

    STMT_DROPINDEX,

    STMT_DROPTABLE,

    STMT_DROPVIEW,

    STMT_GRANT,

    STMT_INSERT,

    STMT_INSERTDEFAULTS,

    STMT_MERGE,

    STMT_MODIFIED_ROWS,
    
    STMT_PROCEDURECALL,

    STMT_QUERY,

    STMT_REVOKE,

    STMT_SEARCHEDDELETE,

    STMT_SEARCHEDUPDATE,

    STMT_SEARCHEDUPSERT,

    STMT_SETCATALOG,

    STMT_SETSCHEMA,

    /**
     * Must stay last: the factory's table has values().length - 1 slots, leaving none for INVALID.
     */
    INVALID;

    /**
     * Array to map from native node type ordinals to AENodeType.
     */
    private static final AENodeType s_mappingTable[] = AENodeType.values();

    /**
     * Maps a native type code to its constant: -1 gives INVALID, 0 gives BX_AND, and INVALID's own
     * ordinal also returns INVALID.
     */
    public static final AENodeType getType(int ordinal) {
        // -1 is marker for an invalid node
        if (-1 == ordinal) {
            return INVALID;
        }
        
        if ( 0 <= ordinal && s_mappingTable.length > ordinal ) {
            return s_mappingTable[ordinal];
        }
        // Codes below -1 and codes at or past values().length end here with an unchecked
        // exception.
        throw new InvalidParameterException();
    }
}
