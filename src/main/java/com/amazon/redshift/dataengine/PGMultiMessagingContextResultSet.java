/*
 * Presents rows spread across several messaging contexts as one result set. With a single context,
 * every call defers to PGResultSet. With more than one, rows are read through the contexts in list
 * order, moving to the next context when the current one's next message is not a DataRow, and the
 * row count is the sum over all contexts. The first context goes to the superclass constructor and
 * the others register this object as a socket close listener; close and closeCursor release every
 * context in the list.
 */
package com.amazon.redshift.dataengine;

import com.amazon.redshift.client.PGMessagingContext;
import com.amazon.redshift.client.messages.inbound.DataRow;
import com.amazon.support.ILogger;
import com.amazon.support.LogUtilities;
import com.amazon.support.exceptions.ErrorException;

import java.util.ArrayList;
import java.util.List;

public class PGMultiMessagingContextResultSet extends PGResultSet {

    /**
     * Becomes the list size only when there is more than one context; 1 keeps the single-context
     * path.
     */
    private int m_numberOfMessagesInResultSet = 1;
    private int m_indexOfCurrentMessage = 0;
    private List<PGMessagingContext> m_contextList = new ArrayList<>();
    /**
     * -1 marks the summed count as not yet computed; after the first multi-context computation it
     * is cached.
     */
    private long m_totalRowCount = -1;

    public PGMultiMessagingContextResultSet(List<PGMessagingContext> contextList, ILogger log) {
        // The list must hold at least one context, since the first one is passed to the
        // superclass.
        super(contextList.get(0), log);
        m_contextList = contextList;
        
        if (1 < m_contextList.size()) {
            m_numberOfMessagesInResultSet = m_contextList.size();
            // Index 0 is skipped here; it is the context handed to the superclass.
            for (int i = 1; i < m_numberOfMessagesInResultSet; i++)
            {
                m_contextList.get(i).addSocketCloseListener(this);
            }
        }

    }

    /**
     * An ErrorException reaches the caller; it does not read as the end of the rows.
     */
    @Override
    public boolean moveToNextRow() throws ErrorException {
        boolean doMoveToNextRow = false;

        if (1 == m_numberOfMessagesInResultSet) {
            doMoveToNextRow = super.moveToNextRow();
        } else {
            doMoveToNextRow = moveToNextRowOnMultipleMessages();
        }

        return doMoveToNextRow;
    }

    @Override
    public long getRowCount() throws ErrorException {
        LogUtilities.logFunctionEntrance(m_log);

        if (null != m_fatalException) {
            throw m_fatalException;
        }

        try {
            if (1 == m_numberOfMessagesInResultSet) {
                return m_currentMessagingContext.m_dataRowCount;
            }else if(-1 == m_totalRowCount){
                m_totalRowCount = 0;
                // For example, contexts holding 3 and 2 rows give a total of 5.
                for(int i=0; i < m_numberOfMessagesInResultSet; i++){
                    m_totalRowCount += m_contextList.get(i).m_dataRowCount;
                }
            }

            return m_totalRowCount;

        } catch (Exception e) {
            LogUtilities.logError(e, m_log);
            throw buildError(e);
        }
    }

    private boolean moveToNextRowOnMultipleMessages() throws ErrorException{
        if (null != m_fatalException) {
            throw m_fatalException;
        }

        // If this is the first call to moveNext, set m_currentRow to 0.
        if (!m_hasStartedFetch) {
            m_hasStartedFetch = true;
            m_currentRow = 0;
        } else {
            // The row counter is global across contexts, not per context.
            ++m_currentRow;
        }

        LogUtilities.logFunctionEntrance(m_log);

        try {

            // With a total of 5, rows 0 to 4 are read, and the call that reaches 5 returns false.
            if(getRowCount() <= getCurrentRow()) {
                return false;
            }else{
                // A next message other than a DataRow means the current context has no more rows,
                // so reading continues in the next context in the list.
                if(m_currentMessagingContext.peekNextMessage(0) instanceof DataRow){
                    return m_currentMessagingContext.doMoveToNextRow();
                }else{
                    m_currentMessagingContext = m_contextList.get(++m_indexOfCurrentMessage);
                    return m_currentMessagingContext.doMoveToNextRow();
                }
            }
        } catch (Exception e) {
            LogUtilities.logError(e, m_log);
            throw buildError(e);
        }
    }

    @Override
    public void close() {
        LogUtilities.logFunctionEntrance(m_log);

        for (PGMessagingContext context : m_contextList) {
            // Every context, the first included, has its operation closed and stops notifying this
            // object.
            context.closeOperation();
            context.removeSocketCloseListener(this);
        }

    }

    @Override
    public void closeCursor() throws ErrorException {
        // Resetting the fetch state makes the next moveToNextRow start again at row 0.
        m_hasStartedFetch = false;
        m_currentRow=0;
        LogUtilities.logFunctionEntrance(m_log);
        for (PGMessagingContext context : m_contextList) {
            context.closeOperation();
            context.removeSocketCloseListener(this);
        }
    }
}
