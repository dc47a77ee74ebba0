package com.amazon.dsi.ext.aetree;

import com.amazon.dsi.CppClassWrapper;

import java.util.ArrayList;

/**
 * Top level class of Expression Tree API types.
 * 
 * <p>Represents both an expression and a relation.
 */
@SuppressWarnings("serial") // Class not intended to be serializable.
public abstract class AENode extends CppClassWrapper
{
    /**
     * The number of children in this node.
     */
    private int m_childCount = -1;
  
    /**
     * The node type for the node.
     */
    private AENodeType m_nodeType = AENodeType.INVALID;
    
    /**
     * The children for the node.
     */
    private ArrayList<AENode> m_children = null;
    
    /**
     * Used when a native method needs to be implemented to return a reference 
     * to an object created in jni.cpp.
     */
    public static void init()
    {        
    }
    
    /**
     * Main constructor.
     * 
     * @param objRef A pointer to the AENode.
     * @param type The AENodeType of the AENode.
     */
    public AENode(long objRef, AENodeType type)
    {
        // The native reference is handed to the wrapper base before the type is checked.
        super(objRef);
        
        // This is checked only when assertions are enabled. Without them, INVALID is stored as
        // given.
        assert (!type.equals(AENodeType.INVALID));
        m_nodeType = type;
    }

    /**
     * Gets the child for the requested index.
     * 
     * @param index The index of the requested child.
     * @return The child for the requested index.
     */
    public AENode getChild(int index)
    {
        // Create the children array if needed.
        if (null == m_children)
        {
            // All children are wrapped on the first call, whatever index is asked for. Later calls
            // only read the list, so each child keeps a single wrapper.
            m_children = new ArrayList<AENode>();
            // The capacity comes from getChildCount(), which caches the count, so the native count
            // call happens once.
            m_children.ensureCapacity(getChildCount());
        
            // Cache all of the children.
            for (int i = 0; i < getChildCount(); i++)
            {
                // For example, with three children, getChild(0) makes three native child lookups
                // and three factory calls, and a later getChild(2) makes none.
                long childRef = getChild(getObjRef(), i);
                AENode childNode = AENodeFactory.createNode(childRef);
                m_children.add(childNode);
            }
        }
        
        // Return the correct child from the cache.
        if (index >= m_children.size())
        {
            // An index equal to or above the child count fails here. With two children,
            // getChild(2) throws.
            throw new IndexOutOfBoundsException();
        }
        
        // Negative indexes are not checked above, but ArrayList.get throws
        // IndexOutOfBoundsException for them as well.
        return (m_children.get(index));
    }
    
    /**
     * Gets the count of all the children.
     * 
     * @return The count of all the children.
     */
    public final int getChildCount()
    {
        // -1 marks the count as not yet fetched, and a valid count is never negative.
        if (-1 == m_childCount)
        {
            m_childCount = getChildCount(getObjRef());
            // This is checked only when assertions are enabled. If native code returns -1, the
            // count stays unfetched and the next call asks again.
            assert(m_childCount >= 0);      
        }

        return (m_childCount);
    }
    
    /**
     * Gets the AENodeType for this AENode.
     * 
     * @return The AENodeType for this AENode.
     */
    public final AENodeType getNodeType()
    {
        return (m_nodeType);
    }

    /**
     * Retrieve the NodeType from C++ and return it as an int.
     * 
     * @param objRef Reference to a C++ AENode.
     * @return The int value of the type of the Expression Tree node.
     */
    final native static int getNodeType(long objRef);
    
    /**
     * Returns the reference to a child node, which is passed to
     * {@link AENodeFactory} to create the Java wrapper.
     * 
     * @param parentNodeRef the reference of the parent node.
     * @param childNodeIndex the index of the desired child node.
     * @return the reference of the child node.
     */
    private final native static long getChild(long parentNodeRef, 
                                              int childNodeIndex);
    
    /**
     * Gets the count of all the children.
     * 
     * @param objRef A pointer to the AENode.
     * @return The count of all the children.
     */
    private final native static int getChildCount(long objRef);
}
