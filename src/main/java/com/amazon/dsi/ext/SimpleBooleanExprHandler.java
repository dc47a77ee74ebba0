package com.amazon.dsi.ext;

import com.amazon.dsi.ext.aetree.AEBooleanExpr;
import com.amazon.dsi.ext.aetree.AEComparison;
import com.amazon.dsi.ext.aetree.AEInPredicate;
import com.amazon.dsi.ext.aetree.AELiteral;
import com.amazon.dsi.ext.aetree.AENodeType;
import com.amazon.dsi.ext.aetree.AENot;
import com.amazon.dsi.ext.aetree.AENullPredicate;
import com.amazon.dsi.ext.aetree.AEValueExpr;
import com.amazon.dsi.ext.aetree.AEValueList;
import com.amazon.dsi.ext.aetree.ComparisonType;

import java.util.ArrayList;

/**
 * For simple boolean expressions (column compared with column or literal), saves
 * the caller having to work with the expression tree.
 * 
 */
public abstract class SimpleBooleanExprHandler extends AbstractBooleanExprHandler
{
    /**
     * Wraps a literal value
     */
    protected static class LiteralValue
    {
        /**
         * True when the literal is wrapped in a unary minus, so "-5" reaches the subclass as
         * literal 5 with this flag set.
         */
        private boolean m_isNegated;
        private AELiteral m_literalNode;
        
        protected LiteralValue(AELiteral literal, boolean isNegated)
        {
            m_literalNode = literal;
            m_isNegated = isNegated;
        }
        
        public boolean isNegated()
        {
            return m_isNegated;
        }
        
        public AELiteral getLiteralNode()
        {
            return m_literalNode;
        }
    };
    
    /**
     * Selects records based on terms of the form (table column) (operator) (table column).
     */
    protected abstract boolean passdownSimpleComparison(
            ColumnRef thisCol,
            ColumnRef thatCol,
            ComparisonType comp);
    
    /**
     * Selects records based on terms of the form (table column) (operator) (literal).
     */
    protected abstract boolean passdownSimpleComparison(
            ColumnRef col,
            LiteralValue literal,
            ComparisonType comp);

    /**
     * Selects records based on a list of values.
     * 
     * @param colRef The table and column IDs for this column.
     * @param values List of values to compare with.
     * @return True if we can handle this IN predicate.
     */
    protected abstract boolean passdownSimpleInPredicate(
            ColumnRef colRef,
            ArrayList<LiteralValue> values);

    /**
     * Selects records based on a table column's "IS (NOT) NULL" status.
     * 
     * @param colRef The table and column IDs for this column.
     * @param isNull If isNull is true, returns records where the column IS NULL
     *            else returns records where the column IS NOT NULL.
     * @return True if we can handle this query.
     */
    protected abstract boolean passdownSimpleNullPredicate(
            ColumnRef colRef,
            boolean isNull);
    
    /**
     * Takes single-value comparisons whose sides are a column and either a literal, a negated
     * literal or another column; a literal on the left is moved to the right.
     */
    @Override
    public boolean passdownComparison(AEComparison comparison)
    {
        assert null != comparison;
        
        // Get the inner objects
        AEValueList leftList = comparison.getLeftOperand();
        AEValueList rightList = comparison.getRightOperand();
        assert null != leftList;
        assert null != rightList;
        
        // We only accept clauses of the form (lhs1 lhs2 ... lhsN) <=> (rhs1 rhs2 ... rhsN)
        //  where N = 1.
        if (1 != leftList.getChildCount() ||
            1 != rightList.getChildCount())
        {
            return false;
        }
        
        // Get the individual SQL value expressions
        AEValueExpr leftExpr = leftList.getChild(0);
        AEValueExpr rightExpr = rightList.getChild(0);
        assert null != leftExpr;
        assert null != rightExpr;
        
        // This is the comparison type, if I can handle it.
        ComparisonType comp = comparison.getComparisonType();
        
        // Is one side a table reference?
        ColumnRef leftCol = ColumnRef.getTableColRef(leftExpr);
        ColumnRef rightCol = ColumnRef.getTableColRef(rightExpr);
        
        /*
         * The literal may be on either side, and may be negated; the
         * comparison is reversed when the column is on the right.
         */
        if (leftExpr.getNodeType().equals(AENodeType.VX_LITERAL))
        {
            // A literal compared with a non-column, for example 1 = 2, falls through and returns
            // false.
            if (null != rightCol)
            {
                return passdownSimpleComparison(
                        rightCol,
                        new LiteralValue((AELiteral)leftExpr, false),
                        ComparisonType.reverse(comp));
            }
        }
        else if (leftExpr.getNodeType().equals(AENodeType.VX_NEGATE)
                && leftExpr.getChild(0).getNodeType().equals(AENodeType.VX_LITERAL))
        {
            if (null != rightCol)
            {
                return passdownSimpleComparison(
                        rightCol,
                        new LiteralValue(
                                (AELiteral)leftExpr.getChild(0),
                                true),
                        ComparisonType.reverse(comp));
            }
        }
        else if (null != leftCol)
        {
            if (rightExpr.getNodeType().equals(AENodeType.VX_LITERAL))
            {
                return passdownSimpleComparison(
                        leftCol,
                        new LiteralValue((AELiteral)rightExpr, false),
                        comp);
            }
            else if (rightExpr.getNodeType().equals(AENodeType.VX_NEGATE)
                    && rightExpr.getChild(0).getNodeType().equals(AENodeType.VX_LITERAL))
            {
                return passdownSimpleComparison(
                        leftCol,
                        new LiteralValue((AELiteral)rightExpr.getChild(0), true),
                        comp);
            }
            else if (null != rightCol)
            {
                return passdownSimpleComparison(
                        leftCol,
                        rightCol,
                        comp);
            }
        }
        
        return false;
    }
    
    @Override
    public boolean passdownInPredicate(AEInPredicate predicate)
    {
        // Takes only "column IN (literal, ...)"; a subquery on the right or a row value on the
        // left is rejected.
        assert null != predicate;
        
        // Get the inner objects
        AEValueList leftList = predicate.getFirstOperand();
        assert null != leftList;
        assert null != predicate.getSecondOperand();
        
        // We only accept a single column IN a list of values.
        if (1 != leftList.getChildCount() ||
                !predicate.getSecondOperand().getNodeType().equals(AENodeType.VALUELIST))
        {
            return false;
        }
        
        // It's safe to downcast now
        AEValueList rightList = (AEValueList)predicate.getSecondOperand();
        assert null != rightList;
        
        // Make sure the left side is a table reference
        ColumnRef leftCol = ColumnRef.getTableColRef(leftList.getChild(0));
        if (null == leftCol)
        {
            return false;
        }

        // For each value in the IN predicate...
        int numValues = rightList.getChildCount();
        // Sized up front because the loop either adds one entry per value or returns.
        ArrayList<LiteralValue> literals = new ArrayList<LiteralValue>(numValues);
        for (int ii=0; ii<numValues; ii++)
        {
            AEValueExpr curExpr = rightList.getChild(ii);
            assert null != curExpr;
            
            // Again, save the client from *negative* numbers
            if (curExpr.getNodeType().equals(AENodeType.VX_LITERAL))
            {
                literals.add(new LiteralValue((AELiteral)curExpr,false));
            }
            else if (curExpr.getNodeType().equals(AENodeType.VX_NEGATE)
                    && curExpr.getChild(0).getNodeType().equals(AENodeType.VX_LITERAL))
            {
                literals.add(new LiteralValue((AELiteral)curExpr.getChild(0),true));
            }
            else
            {
                /*
                 * One of the values isn't a VX_LITERAL.  This clause is too
                 * complicated by half for our purposes!
                 */
                return false;
            }
        }        
        
        return passdownSimpleInPredicate(leftCol,literals);
    }

    /**
     * Only NOT(column IS NULL) is taken and passed as IS NOT NULL; any other negation is rejected.
     */
    @Override
    public boolean passdownNot(AENot node)
    {
        assert null != node;
        AEBooleanExpr child = (AEBooleanExpr)node.getChild(0);
        assert null != child;

        // Relies on the null predicate having one child, its operand list.
        if (1 == child.getChildCount() &&
            child.getNodeType().equals(AENodeType.BX_NULLPREDICATE))
        {
            AENullPredicate subchild = (AENullPredicate)child;
            assert null != subchild;

            // Multi-column operands such as (a, b) IS NULL are rejected.
            if (1 == subchild.getChild(0).getChildCount())
            {
                ColumnRef colRef = ColumnRef.getTableColRef(
                        ((AEValueList)subchild.getChild(0)).getChild(0));

                if (null != colRef)
                {
                    return passdownSimpleNullPredicate(colRef, false);
                }
            }
        }
        
        return false;
    }

    @Override
    public boolean passdownNullPredicate(AENullPredicate predicate)
    {
        assert null != predicate;
        // Only a single-column operand list is accepted; the downcast below assumes that operand
        // is an AEValueList.
        if (1 == predicate.getChild(0).getChildCount())
        {
            ColumnRef colRef = ColumnRef.getTableColRef(
                    ((AEValueList)predicate.getChild(0)).getChild(0));

            if (null != colRef)
            {
                return passdownSimpleNullPredicate(colRef, true);
            }
        }
        
        return false;
    }
    
}
