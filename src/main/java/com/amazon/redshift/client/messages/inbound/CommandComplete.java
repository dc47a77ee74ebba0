/*
 * Turns the body of a CommandComplete message, a null-terminated command tag such as "INSERT 0 5",
 * into a single statement-kind flag and, where the tag carries them, a row count and an insert
 * table OID. The constructor reads the tag bytes, steps past the terminator so the buffer sits at
 * the next message, decodes the tag as UTF-8 and splits it into words. It then branches on the
 * first byte and checks the whole first word. All parsing happens once in the constructor, the
 * getters only return the stored results, and logging runs only after parsing is done.
 */
package com.amazon.redshift.client.messages.inbound;

import com.amazon.jdbc.communications.interfaces.AbstractInboundMessage;
import com.amazon.redshift.api.PGDataTypeUtilities;
import com.amazon.redshift.client.PGConstants;
import com.amazon.redshift.core.IPGLogger;
import com.amazon.support.exceptions.ErrorException;

import java.nio.ByteBuffer;

/**
 * CommandComplete ('C')
 * 
 * Indicates that a SQL command has completed normally.
 */
public class CommandComplete extends AbstractInboundMessage implements PGConstants
{
    /**
     * The constructor's switch uses these first-byte values to pick a branch; for a tag starting
     * with 'S', the second byte then chooses START, SELECT or SAVEPOINT.
     */
    private static final byte TAG_R = 'R'; // "REVOKE" or "ROLLBACK"
    private static final byte TAG_I = 'I'; // "INSERT " OID rows
    private static final byte TAG_D = 'D'; // "DROP", "DELETE" or "DECLARE CURSOR"
    private static final byte TAG_P = 'P'; // "PREPARE"
    private static final byte TAG_U = 'U'; // "UPDATE "
    private static final byte TAG_S = 'S'; // "START TRANSACTION", "SELECT" or "SAVEPOINT"
    private static final byte TAG_E = 'E'; // second letter of "SELECT"
    private static final byte TAG_L = 'L';
    private static final byte TAG_M = 'M'; // "MOVE " rows
    private static final byte TAG_F = 'F'; // "FETCH "
    private static final byte TAG_C = 'C'; // "CREATE", "CLOSE CURSOR", "COMMIT" or "COPY "
    private static final byte TAG_A = 'A'; // second letter of "SAVEPOINT"
    private static final byte TAG_B = 'B'; // "BEGIN"
    private static final byte TAG_T = 'T'; // "TRUNCATE", or second letter of "START"
   
    /**
     * Raw tag bytes without the null terminator, kept for the log line and toString.
     */
    private final byte[] m_commandTag;
    
    /**
     * The constructor sets at most one of these statement-kind flags, because each branch of its
     * switch sets a single flag; a tag that matches no branch, such as one starting with 'G',
     * leaves them all false.
     */
    private boolean m_isInsert = false;
    private boolean m_isCreate = false;
    
    private boolean m_isDelete = false;
    private boolean m_isDrop = false;
    private boolean m_isUpdate = false;
    private boolean m_isSelect = false;
    private boolean m_isMove = false;
    private boolean m_isFetch = false;
    private boolean m_isCopy = false;
    private boolean m_isSavepoint = false;
    private boolean m_isBegin = false;
    private boolean m_isPrepare = false;
    private boolean m_isDeclareCursor = false;
    private boolean m_isCloseCursor = false;
    private boolean m_isTruncate = false;
    private boolean m_isCommit = false;
    private boolean m_isRollback = false;
    private boolean m_isRevoke = false;
    
    /**
     * OID from the second word of an INSERT tag; it stays 0 for every other tag.
     */
    private int m_insertTableOID;
    /**
     * Row count taken from the tag; it stays 0 for tags that carry no count, such as COMMIT or
     * CREATE TABLE.
     */
    private long m_numRows;

    /**
     * Leaves the tag null and every flag and count at its default, for subclasses that build the
     * message without a buffer.
     */
    protected CommandComplete()
    {
        m_commandTag = null;
    }
    
    public CommandComplete(ByteBuffer buffer, int messageDataLength, IPGLogger logger) throws ErrorException
    {
        // Exclude the length field and the null terminator.
        int messageByteLength  = messageDataLength - 1 - 4;
        // For the tag "SELECT 3", the message length is 4 + 8 + 1 = 13, so 13 - 1 - 4 = 8 tag
        // bytes are allocated.
        m_commandTag = new byte [messageByteLength];
        m_numRows = 0;

        // Fills the whole array, which moves the buffer position forward by exactly the tag
        // length.
        buffer.get(m_commandTag);
        
        // Skip the null terminator.
        buffer.position(buffer.position() + 1);

        String res = PGDataTypeUtilities.toUTF8String(m_commandTag);
        // Splitting on single spaces gives the words, so "INSERT 0 5" becomes ["INSERT", "0",
        // "5"].
        String[] response = res.split(" ");

        // The first byte narrows the keywords to check. Each case then tests the length of the
        // first word before equals, so only an exact word such as "DELETE" matches, and a longer
        // word that starts the same way does not.
        switch (m_commandTag[0]) 
        {
        case TAG_D: // DROP - DELETE - DECLARE
            // DROP leaves m_numRows at 0 whatever words follow it.
            if(4 == response[0].length() && 
               response[0].equals("DROP"))
            {
                // DROP <obj> ...
                m_isDrop = true;
                if(1 < response.length)
                    m_numRows = 0; // DROP doesn't return numRows.
            }
            else if(6 == response[0].length() && 
                    response[0].equals("DELETE"))
            {
                // DELETE [<count>]
               m_isDelete = true;
               // "DELETE 7" gives 7 rows. A second word that is not a number makes parseLong throw
               // NumberFormatException out of the constructor.
               if(1 < response.length)
                   m_numRows = Long.parseLong(response[1]);
            }
            else if(7 == response[0].length() && 
                    response[0].equals("DECLARE") &&
                    1 < response.length && 
                    6 == response[1].length() && 
                    response[1].equals("CURSOR"))
            {
                // DECLARE CURSOR
                m_isDeclareCursor = true;
                // Both words are needed, "DECLARE" followed by "CURSOR"; the count stays 0.
                m_numRows = 0;
            }
            
            break;
        case TAG_I: // INSERT
            if(6 == response[0].length() && 
               response[0].equals("INSERT"))
            {
                // INSERT <OID> <count>
                m_isInsert = true;
                // For "INSERT 0 5" the OID is 0 and the row count is 5. Each number is parsed only
                // when its word is present, so a shorter tag leaves the missing value at 0.
                if(1 < response.length)
                    m_insertTableOID = Integer.parseInt(response[1]);
                if(2 < response.length)
                    m_numRows = Long.parseLong(response[2]);
            }
            break;
        case TAG_C: // CREATE - CLOSE - COMMIT - COPY
            if(6 == response[0].length() && 
               response[0].equals("CREATE"))
            {
                // CREATE <obj>
                m_isCreate = true;
                // CREATE counts no rows, whatever object word follows it.
                if(1 < response.length)
                    m_numRows = 0; // CREATE doesn't return numRows.
            }
            else if(5 == response[0].length() &&
                    response[0].equals("CLOSE") &&
                    1 < response.length &&
                    6 == response[1].length() &&
                    response[1].equals("CURSOR"))
            {
                // CLOSE CURSOR
                m_isCloseCursor = true;
                // CLOSE only matches when its second word is "CURSOR"; the count stays 0.
                m_numRows = 0;
            }
            else if(6 == response[0].length() && 
                    response[0].equals("COMMIT"))
            {
                // COMMIT
                m_isCommit = true;
            }
            else if(4 == response[0].length() && 
                    response[0].equals("COPY"))
            {
                // COPY <count>
                m_isCopy = true;
                // "COPY 120" gives a row count of 120.
                if(1 < response.length)
                    m_numRows = Long.parseLong(response[1]);
            }

            break;
        case TAG_U: // UPDATE
            if(6 == response[0].length() && 
               response[0].equals("UPDATE"))
            {
                // UPDATE <count>
                m_isUpdate = true;
                // "UPDATE 4" gives a row count of 4.
                if (1 < response.length)
                    m_numRows = Long.parseLong(response[1]);
            }
            
            break;
        case TAG_S: // START - SELECT - SAVEPOINT
            // The second byte splits the 'S' tags: 'T' for START, 'E' for SELECT, 'A' for
            // SAVEPOINT. Any other second byte sets no flag.
            switch (m_commandTag[1]) 
            {
            case TAG_T : // START TRANSACTION
                // START TRANSACTION sets the same flag as BEGIN, so callers see both as the start
                // of a transaction.
                if(5 == response[0].length() && 
                   response[0].equals("START") &&
                   11 == response[1].length() &&
                   response[1].equals("TRANSACTION"))
                {
                    // START TRANSACTION
                    m_isBegin = true;
                }
                
                break;
            case TAG_E : // SELECT
                if(6 == response[0].length() && 
                   response[0].equals("SELECT"))
                {
                    // SELECT <count>
                    m_isSelect = true;
                    // "SELECT 3" gives a row count of 3.
                    if (1 < response.length)
                        m_numRows = Long.parseLong(response[1]);
                }
                
                break;
            case TAG_A : // SAVEPOINT
                if(9 == response[0].length() && 
                   response[0].equals("SAVEPOINT"))
                {
                    // SAVEPOINT
                    m_isSavepoint = true;
                }
    
                break;
            }
            
            break;
        case TAG_F : // FETCH
            if(5 == response[0].length() && 
               response[0].equals("FETCH"))
            {
                // FETCH <count>
                m_isFetch = true;
                // "FETCH 10" gives a row count of 10.
                if(1 < response.length)
                    m_numRows = Long.parseLong(response[1]);
            }
            
            break;
        case TAG_M: // MOVE
            if(4 == response[0].length() && 
               response[0].equals("MOVE"))
            {
                // MOVE <count>
                m_isMove = true;
                // "MOVE 5" gives a row count of 5.
                if(1 < response.length)
                    m_numRows = Long.parseLong(response[1]);
            }
            
            break;
        // Only the exact word BEGIN sets the flag here; START TRANSACTION is handled under 'S'.
        case TAG_B: // BEGIN
            if(5 == response[0].length() && 
               response[0].equals("BEGIN"))
            {
                // BEGIN
                m_isBegin = true;
            }

            break;
        case TAG_P: // PREPARE
            if(7 == response[0].length() && 
               response[0].equals("PREPARE"))
            {
                // PREPARE
                m_isPrepare = true;
            }

            break;
        // REVOKE and ROLLBACK share their first byte and are told apart by the length and text of
        // the first word.
        case TAG_R: // REVOKE - ROLLBACK
            if(6 == response[0].length() && 
               response[0].equals("REVOKE"))
            {
                // REVOKE
                m_isRevoke = true;
            }
            else if(8 == response[0].length() && 
                    response[0].equals("ROLLBACK"))
            {
                // ROLLBACK
                m_isRollback = true;
            }
            
            break;
        // TRUNCATE carries no count, so m_numRows stays 0.
        case TAG_T: // TRUNCATE
            if(8 == response[0].length() && 
               response[0].equals("TRUNCATE"))
            {
                // TRUNCATE
                m_isTruncate = true;
            }

            break;
        }

        // Logging runs after all parsing, so the logged tag belongs to a fully built message.
        if(logger.isExternalLoggerEnabled())
        {
            logMessageContent(logger);
        }
    }
    
    public boolean isPrepare() 
    {
        return m_isPrepare;
    }
    
    public boolean isInsert() 
    {
        return m_isInsert;
    }

    public boolean isCreate() 
    {
        return m_isCreate;
    }

    public boolean isDelete() 
    {
        return m_isDelete;
    }

    public boolean isDrop() 
    {
        return m_isDrop;
    }

    public boolean isUpdate() 
    {
        return m_isUpdate;
    }

    public boolean isSelect() 
    {
        return m_isSelect;
    }

    public boolean isMove() 
    {
        return m_isMove;
    }

    public boolean isFetch() 
    {
        return m_isFetch;
    }

    public boolean isCopy() 
    {
        return m_isCopy;
    }

    public boolean isSavepoint() 
    {
        return m_isSavepoint;
    }

    public boolean isBegin() 
    {
        return m_isBegin;
    }

    /**
     * Returns 0 unless the tag was INSERT with an OID word.
     */
    public int getInsertTableOID() 
    {
        return m_insertTableOID;
    }

    public boolean isTruncate() 
    {
        return m_isTruncate;
    }
    
    public boolean isCommit() 
    {
        return m_isCommit;
    }

    public boolean isRollback() 
    {
        return m_isRollback;
    }
    
    public boolean isRevoke() 
    {
        return m_isRevoke;
    }
    
    /**
     * Returns 0 for tags with no count and for tags that match no branch.
     */
    public long getNumRows()
    {
        return m_numRows;
    }

    public void logMessageContent(IPGLogger logger)
    {
        // Logs the raw tag text as received, not the parsed fields.
        logger.logDebugExternal(
                "<=BE CommandStatus(" + new String(m_commandTag) + ")");
    }
    
    @Override
    public String toString()
    {
        // Shows the raw tag, the row count and the flags for the common statement kinds, each on a
        // single line.
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("\nCommandComplete: getCommandTag - ");
        stringBuilder.append(new String(m_commandTag));
        
        stringBuilder.append(" - numRows :");
        stringBuilder.append(getNumRows());

        stringBuilder.append(" - isInsert :"); 
        stringBuilder.append(isInsert());        
        stringBuilder.append(" - isCreate :"); 
        stringBuilder.append(isCreate());        
        stringBuilder.append(" - isUpdate :"); 
        stringBuilder.append(isUpdate());        
        stringBuilder.append(" - isSelect :"); 
        stringBuilder.append(isSelect());        
        stringBuilder.append(" - isDelete :"); 
        stringBuilder.append(isDelete());        
        stringBuilder.append(" - isDrop :"); 
        stringBuilder.append(isDrop());        
        stringBuilder.append(" - isFetch :"); 
        stringBuilder.append(isFetch());        
        stringBuilder.append(" - isMove :"); 
        stringBuilder.append(isMove());        
        stringBuilder.append(" - isCopy :"); 
        stringBuilder.append(isCopy());        
        stringBuilder.append(" - isSavepoint :"); 
        stringBuilder.append(isSavepoint());        
        stringBuilder.append(" - isBegin :"); 
        stringBuilder.append(isBegin());        
        stringBuilder.append(" - isPrepare :"); 
        stringBuilder.append(isPrepare());        
        
        return stringBuilder.toString();
    }
}
