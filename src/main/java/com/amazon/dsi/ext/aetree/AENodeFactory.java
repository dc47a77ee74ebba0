/*
 * Turns a native tree-node handle into the matching Java wrapper object. A static table, indexed
 * by AENodeType ordinal, holds one creator per node type. createNode reads the native type code,
 * or takes one from the caller, bounds-checks it, looks up the creator and lets it build the
 * wrapper. Most creators just pass the handle to a constructor. Some first call native getters on
 * the same handle to fetch attributes the constructor needs, such as comparison or join kind,
 * function IDs, flags or column numbers. Types whose slot holds null have no wrapper, and asking
 * for one raises InvalidParameterException.
 */
package com.amazon.dsi.ext.aetree;

import java.security.InvalidParameterException;

/**
 * Factory for creating AENodes.
 *
 */
public final class AENodeFactory {

    /**
     * Builds the wrapper for one node type from its native handle; each table slot holds an
     * anonymous implementation, and the handle is passed on unchanged.
     */
    private static interface INodeCreator {
        AENode create(long objRef);
    }

    /**
     * Mapping between AENodeType and corresponding concrete class of type AENode.
     * INVALID has no entry.
     */
    private static final INodeCreator s_mappingTable[] = new INodeCreator[AENodeType.values().length - 1];

    static {
        // Slots are addressed by enum ordinal, the same integer the native side reports as node
        // type, so slot 0 (BX_AND) serves a native code of 0. The table is one shorter than
        // values() because INVALID, the last constant, gets no slot.
        s_mappingTable[AENodeType.BX_AND.ordinal()] = new INodeCreator() {
            public AENode create(long objRef) {
                return new AEAnd(objRef);
            }
        };
        
        // A null slot marks a type with no wrapper, and createNode throws
        // InvalidParameterException for it. Any slot this block never assigns also stays null, the
        // array default, with the same result.
        s_mappingTable[AENodeType.BX_BETWEENPREDICATE.ordinal()] = null;

        s_mappingTable[AENodeType.BX_BOOLEANTRUE.ordinal()] = new INodeCreator() {
            public AENode create(long objRef) {
                return new AEBooleanTrue(objRef);
            }
        };
        
        s_mappingTable[AENodeType.BX_COMPARISON.ordinal()] = new INodeCreator() {
            public AENode create(long objRef) {
                // The native comparison code is converted to ComparisonType here, so the wrapper
                // receives the resolved operator kind at construction.
                ComparisonType type = ComparisonType.getType(AEComparison.getComparisonType(objRef));
                return new AEComparison(objRef, type);
            }
        };
        
        s_mappingTable[AENodeType.BX_EXISTSPREDICATE.ordinal()] = new INodeCreator() {
            public AENode create(long objRef) {
                return new AEExistsPredicate(objRef);
            }
        };
        
        s_mappingTable[AENodeType.BX_INPREDICATE.ordinal()] = new INodeCreator() {
            public AENode create(long objRef) {
                return new AEInPredicate(objRef);
            }
        };

        s_mappingTable[AENodeType.BX_LIKEPREDICATE.ordinal()] = new INodeCreator() {
            public AENode create(long objRef) {
                return new AELikePredicate(objRef);
            }
        };

        s_mappingTable[AENodeType.BX_NOT.ordinal()] = new INodeCreator() {
            public AENode create(long objRef) {
                return new AENot(objRef);
            }
        };
        
        s_mappingTable[AENodeType.BX_NULLPREDICATE.ordinal()] = new INodeCreator() {
            public AENode create(long objRef) {
                return new AENullPredicate(objRef);
            }
        };
        
        s_mappingTable[AENodeType.BX_OR.ordinal()] = new INodeCreator() {
            public AENode create(long objRef) {
                return new AEOr(objRef);
            }
        };
        
        s_mappingTable[AENodeType.BX_QUANTIFIEDCOMPARISON.ordinal()] = new INodeCreator() {
            public AENode create(long objRef) {
                return new AEQuantifiedComparison(objRef);
            }
        };

        s_mappingTable[AENodeType.RX_AGGREGATE.ordinal()] = new INodeCreator() {
            public AENode create(long objRef) {
                return new AEAggregate(objRef);
            }
        };
        
        s_mappingTable[AENodeType.RX_CROSSJOIN.ordinal()] = new INodeCreator() {
            public AENode create(long objRef) {
                return new AECrossJoin(objRef);
            }
        };

        s_mappingTable[AENodeType.RX_DISTINCT.ordinal()] = new INodeCreator() {
            public AENode create(long objRef) {
                return new AEDistinct(objRef);
            }
        };
        
        s_mappingTable[AENodeType.RX_DUMMYTABLE.ordinal()] = new INodeCreator() {
            public AENode create(long objRef) {
                return new AEDummyTable(objRef);
            }
        };
        
        s_mappingTable[AENodeType.RX_EXCEPT.ordinal()] = null;
        
        s_mappingTable[AENodeType.RX_INTERSECT.ordinal()] = null;

        s_mappingTable[AENodeType.RX_JOIN.ordinal()] = new INodeCreator() {
            public AENode create(long objRef) {
                // Same pattern as comparisons: the native join code is read from the handle and
                // mapped to a JoinType for the constructor.
                return new AEJoin(objRef, JoinType.getType(AEJoin.getJoinType(objRef)));
            }
        };

        s_mappingTable[AENodeType.RX_NATIVEQUERY.ordinal()] = null;
        s_mappingTable[AENodeType.RX_PIVOT.ordinal()] = null;
        s_mappingTable[AENodeType.RX_UNPIVOT.ordinal()] = null;
        
        s_mappingTable[AENodeType.RX_PROCEDURE.ordinal()] = new INodeCreator() {
            public AENode create(long objRef) {
                // Procedure arguments and the return-value flag are fetched natively here, so the
                // AEProcedure is built with both already set.
                AEValueList arguments = AEProcedure.getArguments(objRef);
                boolean hasReturnValue = AEProcedure.hasReturnValue(objRef);
                return new AEProcedure(objRef, arguments, hasReturnValue);
            }
        };
        
        s_mappingTable[AENodeType.RX_PROJECT.ordinal()] = new INodeCreator() {
            public AENode create(long objRef) {
                return new AEProject(objRef);
            }
        };
        s_mappingTable[AENodeType.RX_SELECT.ordinal()] = new INodeCreator() {
            public AENode create(long objRef) {
                return new AESelect(objRef);
            }
        };

        s_mappingTable[AENodeType.RX_SUBQUERY.ordinal()] = new INodeCreator() {
            public AENode create(long objRef) {
                // Both subquery flags come from native getters before construction; the
                // value-expression subquery further down reads only the correlated flag.
                boolean correlated = AESubQuery.isCorrelated(objRef);
                boolean inFromClause = AESubQuery.isInFromClause(objRef);
                return new AESubQuery(objRef, correlated, inFromClause);
            }
        };

        s_mappingTable[AENodeType.RX_TABLE.ordinal()] = new INodeCreator() {
            public AENode create(long objRef) {
                // The table wrapper receives the DSI table fetched for this handle.
                return new AETable(objRef, AETable.getDSITable(objRef));
            }
        };
        
        s_mappingTable[AENodeType.RX_TABLECONSTRUCTOR.ordinal()] = null;

        s_mappingTable[AENodeType.RX_TOP.ordinal()] = new INodeCreator() {
            public AENode create(long objRef) {
                // Whether the TOP count is a percentage is read natively and fixed at
                // construction.
                return new AETop(objRef, AETop.isPercent(objRef));
            }
        };
        
        s_mappingTable[AENodeType.RX_UNION.ordinal()] = null;
        s_mappingTable[AENodeType.RX_INSERTIONTABLE.ordinal()] = null;

        s_mappingTable[AENodeType.VX_ADD.ordinal()] = new INodeCreator() {
            public AENode create(long objRef) {
                return new AEAdd(objRef);
            }
        };
        
        s_mappingTable[AENodeType.VX_AGGR_FN.ordinal()] = new INodeCreator() {
            public AENode create(long objRef) {
                // The aggregate function ID and the DISTINCT flag are both read natively; the ID
                // goes through AggrFunctionID.getID to become an enum constant.
                AggrFunctionID id = AggrFunctionID.getID(AEAggrFunction.getFunctionID(objRef));
                boolean distinctSet = AEAggrFunction.isDistinctSet(objRef);
                return new AEAggrFunction(objRef, id, distinctSet);
            }
        };
        
        s_mappingTable[AENodeType.VX_BOOLEAN.ordinal()] = null;
        
        s_mappingTable[AENodeType.VX_CASTFN.ordinal()] = new INodeCreator() {
            public AENode create(long objRef) {
                // Cast functions reuse AEScalarFn's native ID reader, so their ID is the same
                // ScalarFunctionID kind as that of ordinary scalar functions.
                ScalarFunctionID id = ScalarFunctionID.getID(AEScalarFn.getScalarFnID(objRef));
                return new AECastFn(objRef, id);
            }
        };

        s_mappingTable[AENodeType.VX_COLUMN.ordinal()] = new INodeCreator() {
            public AENode create(long objRef) {
                // The column number is read once here and passed into the constructor.
                return new AEColumn(objRef, AEColumn.getColumnNum(objRef));
            }
        };
        
        s_mappingTable[AENodeType.VX_COUNTSTAR.ordinal()] = new INodeCreator() {
            public AENode create(long objRef) {
                return new AECountStarAggrFunction(objRef);
            }
        };
        
        s_mappingTable[AENodeType.VX_CUSTOM_AGGR_FN.ordinal()] = null;

        s_mappingTable[AENodeType.VX_CUSTOM_SCALAR_FN.ordinal()] = null;

        s_mappingTable[AENodeType.VX_DEFAULT.ordinal()] = null;
        
        s_mappingTable[AENodeType.VX_DIVIDE.ordinal()] = new INodeCreator() {
            public AENode create(long objRef) {
                return new AEDivide(objRef);
            }
        };
        
        s_mappingTable[AENodeType.VX_INTERVAL_LITERAL.ordinal()] = new INodeCreator() {
            public AENode create(long objRef) {
                // Interval literals and plain literals each read their native literal code through
                // their own class and map it to LiteralType.
                return new AEIntervalLiteral(objRef, LiteralType.getType(AEIntervalLiteral.getLiteralType(objRef)));
            }
        };

        s_mappingTable[AENodeType.VX_LITERAL.ordinal()] = new INodeCreator() {
            public AENode create(long objRef) {
                return new AELiteral(objRef, LiteralType.getType(AELiteral.getLiteralType(objRef)));
            }
        };

        s_mappingTable[AENodeType.VX_MULTIPLY.ordinal()] = new INodeCreator() {
            public AENode create(long objRef) {
                return new AEMultiply(objRef);
            }
        };
        
        s_mappingTable[AENodeType.VX_NATIVEVALUE.ordinal()] = null;

        s_mappingTable[AENodeType.VX_NEGATE.ordinal()] = new INodeCreator() {
            public AENode create(long objRef) {
                return new AENegate(objRef);
            }
        };

        s_mappingTable[AENodeType.VX_NULL.ordinal()] = new INodeCreator() {
            public AENode create(long objRef) {
                return new AENull(objRef);
            }
        };
        
        s_mappingTable[AENodeType.VX_PARAMETER.ordinal()] = new INodeCreator() {
            public AENode create(long objRef) {
                return new AEParameter(objRef);
            }
        };
        
        // Proxy columns also get their column number up front; the relational expression they
        // point to is built later by AEProxyColumn itself.
        s_mappingTable[AENodeType.VX_PROXY_COLUMN.ordinal()] = new INodeCreator() {
            public AENode create(long objRef) {
                return new AEProxyColumn(objRef, AEProxyColumn.getColumnNum(objRef));
            }
        };

        s_mappingTable[AENodeType.VX_RENAME.ordinal()] = new INodeCreator() {
            public AENode create(long objRef) {
                return new AERename(objRef);
            }
        };
        
        s_mappingTable[AENodeType.VX_RELATIONSHIP_COLUMN.ordinal()] = null;
        
        s_mappingTable[AENodeType.VX_SCALARFN.ordinal()] = new INodeCreator() {
            public AENode create(long objRef) {
                ScalarFunctionID id = ScalarFunctionID.getID(AEScalarFn.getScalarFnID(objRef));
                // This creator calls the public two-argument AEScalarFn constructor, which tags
                // the node VX_SCALARFN.
                return new AEScalarFn(objRef, id);
            }
        };
        
        s_mappingTable[AENodeType.VX_SEARCHEDCASE.ordinal()] = null;
        s_mappingTable[AENodeType.VX_SEARCHEDWHENCLAUSE.ordinal()] = null;

        s_mappingTable[AENodeType.VX_SIMPLECASE.ordinal()] = new INodeCreator() {
            public AENode create(long objRef) {
                return new AESimpleCase(objRef);
            }
        };
        
        s_mappingTable[AENodeType.VX_SIMPLEWHENCLAUSE.ordinal()] = null;
        
        s_mappingTable[AENodeType.VX_SUBQUERY.ordinal()] = new INodeCreator() {
            public AENode create(long objRef) {
                return new AEValueSubQuery(objRef, AEValueSubQuery.isCorrelated(objRef));
            }
        };
        
        s_mappingTable[AENodeType.VX_SUBTRACT.ordinal()] = new INodeCreator() {
            public AENode create(long objRef) {
                return new AESubtract(objRef);
            }
        };

        // VALUELIST is the only type past the VX_ group with a creator; the pivot, sort and clause
        // types and every STMT_ type map to null.
        s_mappingTable[AENodeType.VALUELIST.ordinal()] = new INodeCreator() {
            public AENode create(long objRef) {
                return new AEValueList(objRef);
            }
        };
        
        s_mappingTable[AENodeType.PIVOTCOLUMN.ordinal()] = null;
        s_mappingTable[AENodeType.PIVOTCOLUMNLIST.ordinal()] = null;
        s_mappingTable[AENodeType.UNPIVOTGROUPDEFINITION.ordinal()] = null;
        s_mappingTable[AENodeType.UNPIVOTGROUPDEFINITIONLIST.ordinal()] = null;

        s_mappingTable[AENodeType.SORT.ordinal()] = null;
        s_mappingTable[AENodeType.SETCLAUSE.ordinal()] = null;
        s_mappingTable[AENodeType.SETCLAUSELIST.ordinal()] = null;
        s_mappingTable[AENodeType.TOPNSORT.ordinal()] = null;

        s_mappingTable[AENodeType.STMT_ALTERTABLE.ordinal()] = null;
        s_mappingTable[AENodeType.STMT_CREATEINDEX.ordinal()] = null;
        s_mappingTable[AENodeType.STMT_CREATETABLE.ordinal()] = null;
        s_mappingTable[AENodeType.STMT_CREATETABLEASSELECT.ordinal()] = null;
        s_mappingTable[AENodeType.STMT_CREATEVIEW.ordinal()] = null;
        s_mappingTable[AENodeType.STMT_DROPINDEX.ordinal()] = null;
        s_mappingTable[AENodeType.STMT_DROPTABLE.ordinal()] = null;
        s_mappingTable[AENodeType.STMT_DROPVIEW.ordinal()] = null;
        s_mappingTable[AENodeType.STMT_GRANT.ordinal()] = null;
        s_mappingTable[AENodeType.STMT_INSERT.ordinal()] = null;
        s_mappingTable[AENodeType.STMT_INSERTDEFAULTS.ordinal()] = null;
        s_mappingTable[AENodeType.STMT_MERGE.ordinal()] = null;
        s_mappingTable[AENodeType.STMT_PROCEDURECALL.ordinal()] = null;
        s_mappingTable[AENodeType.STMT_QUERY.ordinal()] = null;
        s_mappingTable[AENodeType.STMT_REVOKE.ordinal()] = null;
        s_mappingTable[AENodeType.STMT_SEARCHEDDELETE.ordinal()] = null;
        s_mappingTable[AENodeType.STMT_SEARCHEDUPDATE.ordinal()] = null;
        s_mappingTable[AENodeType.STMT_SETCATALOG.ordinal()] = null;
        s_mappingTable[AENodeType.STMT_SETSCHEMA.ordinal()] = null;
    }
    
    /**
     * Convenience overload: asks the native side for the node's type code, then dispatches through
     * the two-argument form, which may throw InvalidParameterException.
     */
    public static final AENode createNode(long objRef) {
        return createNode(objRef, AENode.getNodeType(objRef));
    }
    
    /**
     * The caller supplies the type code; the node the creator builds must report that same type.
     */
    public static final AENode createNode(long objRef, int nodeType) {
        // The range test keeps the array access from throwing. Example: code 0 selects the BX_AND
        // creator and yields an AEAnd, while code -1 (the invalid marker) or values().length - 1
        // (INVALID) fall outside and reach the throw.
        if ( 0 <= nodeType && s_mappingTable.length > nodeType ) {
            INodeCreator creator = s_mappingTable[nodeType];
            if ( null != creator ) {
                AENode node = creator.create(objRef);
                // Both checks run only with assertions enabled. They catch a creator that returns
                // null or builds a wrapper whose type tag differs from its slot, such as a class
                // registered at the wrong ordinal.
                assert null != node;
                assert node.getNodeType() == AENodeType.getType(nodeType);
                return node;
            }
        }
        // Reached both for out-of-range codes and for null slots, so the unchecked exception does
        // not tell the two cases apart.
        throw new InvalidParameterException();
    }

}
