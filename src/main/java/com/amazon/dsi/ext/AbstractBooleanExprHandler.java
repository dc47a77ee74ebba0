/*
 * Base for handlers that are offered boolean clause nodes one node kind at a time. Each passdown
 * method returns false unless a subclass overrides it, so a subclass opts in only to the node
 * kinds it can evaluate. Subclasses must supply takeResult and canHandleMoreClauses.
 */
package com.amazon.dsi.ext;

import com.amazon.dsi.ext.aetree.AEAnd;
import com.amazon.dsi.ext.aetree.AEComparison;
import com.amazon.dsi.ext.aetree.AEExistsPredicate;
import com.amazon.dsi.ext.aetree.AEInPredicate;
import com.amazon.dsi.ext.aetree.AELikePredicate;
import com.amazon.dsi.ext.aetree.AENot;
import com.amazon.dsi.ext.aetree.AENullPredicate;
import com.amazon.dsi.ext.aetree.AEOr;
import com.amazon.dsi.ext.aetree.AEQuantifiedComparison;

/**
 * Intercepts passdowns.  All passdown methods return true if we claim the
 * clause will be handled.  They return false if the handler doesn't support it.
 */
public abstract class AbstractBooleanExprHandler
{
    public abstract DSIExtResultSet takeResult();

    public abstract boolean canHandleMoreClauses();
    
    /**
     * Every default below declines in the same way, so a node kind the subclass does not override
     * is never claimed.
     */
    public boolean passdownAnd(AEAnd node)
    {
        return false;
    }
    
    public boolean passdownComparison(AEComparison node)
    {
        return false;
    }
    
    public boolean passdownExistsPredicate(AEExistsPredicate node)
    {
        return false;
    }
    
    public boolean passdownInPredicate(AEInPredicate node)
    {
        return false;
    }
    
    public boolean passdownLikePredicate(AELikePredicate node)
    {
        return false;
    }
    
    public boolean passdownNot(AENot node)
    {
        return false;
    }
    
    public boolean passdownNullPredicate(AENullPredicate node)
    {
        return false;
    }
     
    public boolean passdownOr(AEOr node)
    {
        return false;
    }
    
    public boolean passdownQuantifiedComparison(AEQuantifiedComparison node)
    {
        return false;
    }
    
}
