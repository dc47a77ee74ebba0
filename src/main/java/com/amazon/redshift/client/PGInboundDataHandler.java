/*
 * Reassembles the server's byte stream into protocol messages and routes them. read() gathers a
 * five-byte header, works out how many body bytes must be in hand before a message can be built,
 * then parses it; DataRow and CopyData are built from their first bytes and fed the rest as it
 * arrives through m_partial. Request answers go to the current pipeline under m_addToPipelineLock,
 * and ReadyForQuery closes that pipeline. Session messages (cancel key, parameter status, notices,
 * notifications) are kept or posted here instead of going to a pipeline.
 */
package com.amazon.redshift.client;

import com.amazon.jdbc.communications.interfaces.AbstractInboundDataHandler;
import com.amazon.jdbc.communications.interfaces.IInboundMessage;
import com.amazon.redshift.client.messages.inbound.Authentication;
import com.amazon.redshift.client.messages.inbound.BindComplete;
import com.amazon.redshift.client.messages.inbound.CloseComplete;
import com.amazon.redshift.client.messages.inbound.CommandComplete;
import com.amazon.redshift.client.messages.inbound.CopyData;
import com.amazon.redshift.client.messages.inbound.CopyDone;
import com.amazon.redshift.client.messages.inbound.CopyInResponse;
import com.amazon.redshift.client.messages.inbound.CopyOutResponse;
import com.amazon.redshift.client.messages.inbound.DataRow;
import com.amazon.redshift.client.messages.inbound.EmptyQueryResponse;
import com.amazon.redshift.client.messages.inbound.ErrorResponse;
import com.amazon.redshift.client.messages.inbound.KeyData;
import com.amazon.redshift.client.messages.inbound.NoData;
import com.amazon.redshift.client.messages.inbound.NoticeResponse;
import com.amazon.redshift.client.messages.inbound.NotificationResponse;
import com.amazon.redshift.client.messages.inbound.ParameterDescription;
import com.amazon.redshift.client.messages.inbound.ParameterStatus;
import com.amazon.redshift.client.messages.inbound.ParseComplete;
import com.amazon.redshift.client.messages.inbound.ReadyForQuery;
import com.amazon.redshift.client.messages.inbound.RowDescription;
import com.amazon.redshift.core.IPGLogger;
import com.amazon.redshift.core.PGJDBCDriver;
import com.amazon.redshift.exceptions.PGJDBCMessageKey;
import com.amazon.support.IWarningListener;
import com.amazon.support.LogUtilities;
import com.amazon.support.Warning;
import com.amazon.support.WarningCode;
import com.amazon.support.exceptions.ErrorException;

import java.nio.ByteBuffer;

/**
 * Splits the bytes the server sends into messages and hands them to the pipeline of the request
 * they answer; keeps the session state (cancel key, transaction status) and posts notices and
 * notifications as warnings.
 */
public class PGInboundDataHandler extends AbstractInboundDataHandler
{
    /**
     * One type byte followed by a four-byte big-endian length.
     */
    private static final int HEADER_SIZE = 5;

    private final IPGLogger m_pgLog;

    /** The connection's listener: notifications, and notices outside any request. */
    private final IWarningListener m_warningListener;

    /** The cancel key of the session. */
    volatile KeyData m_keyData;

    /** An error the server sent outside any request (before it ends the session), or null. */
    volatile ErrorException m_unansweredError;

    /** The status of the last ReadyForQuery: 'I', 'T' or 'E'. */
    volatile char m_transactionStatus = 'I';

    /**
     * Reused for every header: it fills across reads and is cleared as soon as type and length are
     * taken from it.
     */
    private final ByteBuffer m_header = ByteBuffer.allocate(HEADER_SIZE);

    private byte m_type;

    /**
     * The length as sent: it counts its own four bytes but not the type byte, so the body is
     * m_length - 4 bytes.
     */
    private int m_length;

    /** Body bytes gathered for the message being read, or null. */
    private ByteBuffer m_body;

    /** A DataRow or CopyData receiving the rest of its body, or null. */
    private IInboundMessage m_partial;

    public PGInboundDataHandler(IPGLogger log, int filterLevel, IWarningListener warningListener)
    {
        super(log, 0, filterLevel);
        m_pgLog = log;
        m_warningListener = warningListener;
    }

    @Override
    public boolean isOpenOperation()
    {
        // An operation stays open while a pipeline is receiving answers or more pipelines are
        // queued for later requests.
        return null != m_currentPipeline || !m_pipelines.isEmpty();
    }

    @Override
    public void read(ByteBuffer buffer) throws ErrorException
    {
        // Bytes are handled in priority order: an unfinished DataRow or CopyData first, then a
        // partly gathered body, then a new header.
        while (buffer.hasRemaining())
        {
            if (null != m_partial)
            {
                readPartial(buffer);
            }
            else if (null != m_body)
            {
                copy(buffer, m_body);
                if (!m_body.hasRemaining())
                {
                    // A DataRow or CopyData made from its first bytes takes the rest from the input.
                    m_body.flip();
                    ByteBuffer body = m_body;
                    m_body = null;
                    parse(body);
                }
            }
            else
            {
                copy(buffer, m_header);
                // The header is still incomplete, so copy() has used up the whole input; the next
                // call carries on filling it.
                if (m_header.hasRemaining())
                {
                    return;
                }
                m_header.flip();
                m_type = m_header.get();
                m_length = m_header.getInt();
                m_header.clear();
                // For example, a DataRow with length 14 has a 10-byte body but needs only its
                // 2-byte column count here; a length below 4 gives a negative size and is
                // rejected.
                int start = startSize();
                if (start < 0)
                {
                    throw protocolError();
                }
                // When the input already holds the starting bytes, they are parsed from a slice
                // without copying. A zero start (CopyData, or an empty body such as
                // EmptyQueryResponse) is parsed even when the input is exhausted.
                if (buffer.remaining() >= start)
                {
                    ByteBuffer body = buffer.slice();
                    body.limit(start);
                    parse(body);
                    // The input is moved past the starting bytes only after parsing, because the
                    // slice shares its content but keeps its own position.
                    buffer.position(buffer.position() + start);
                }
                else
                {
                    // Otherwise the starting bytes are gathered across calls; the branch above
                    // parses them once this buffer is full.
                    m_body = ByteBuffer.allocate(start);
                }
            }
        }
    }

    /**
     * @return The body bytes needed before the message can be made: a DataRow needs its column
     * count and a CopyData nothing, the others their whole body; -1 for a wrong length.
     */
    private int startSize()
    {
        int size = m_length - 4;
        // A DataRow whose body is shorter than its 2-byte column count is treated as malformed.
        return ('D' == m_type) ? ((2 <= size) ? 2 : -1) : ('d' == m_type) ? 0 : size;
    }

    private void readPartial(ByteBuffer buffer)
    {
        // The message is handed on only when complete; until then it stays in m_partial and the
        // next read() call feeds it more input.
        if (m_partial instanceof DataRow)
        {
            DataRow row = (DataRow) m_partial;
            row.read(buffer);
            if (!row.isRowComplete())
            {
                return;
            }
        }
        else
        {
            CopyData data = (CopyData) m_partial;
            data.read(buffer);
            if (!data.isCopyComplete())
            {
                return;
            }
        }
        IInboundMessage message = m_partial;
        m_partial = null;
        toPipeline(message);
    }

    private void parse(ByteBuffer body) throws ErrorException
    {
        IInboundMessage message;
        switch (m_type)
        {
            case 'D':
                // The body slice holds only the column count; readPartial reads it, and later
                // bytes reach the row through m_partial.
                m_partial = new DataRow(body, m_pgLog, m_length);
                readPartial(body);
                return;
            case 'd':
                // The CopyData is given its full data size (length minus the four length bytes) so
                // it knows when it is complete.
                m_partial = new CopyData(body, m_length - 4, m_pgLog);
                readPartial(body);
                return;
            case 'R': message = new Authentication(body, m_pgLog); break;
            case 'T': message = new RowDescription(body, m_pgLog); break;
            case 'C': message = new CommandComplete(body, m_length, m_pgLog); break;
            case 'I': message = new EmptyQueryResponse(m_pgLog); break;
            case 'E': message = new ErrorResponse(body, m_length, m_pgLog); break;
            case '1': message = new ParseComplete(body, m_pgLog); break;
            case '2': message = new BindComplete(body, m_pgLog); break;
            case '3': message = new CloseComplete(body, m_pgLog); break;
            case 'n': message = new NoData(body, m_pgLog); break;
            case 't': message = new ParameterDescription(body, m_pgLog); break;
            case 'G': message = new CopyInResponse(body, m_pgLog); break;
            case 'H': message = new CopyOutResponse(body, m_pgLog); break;
            case 'c': message = new CopyDone(m_pgLog); break;
            case 'Z':
                ReadyForQuery ready = new ReadyForQuery(body, m_pgLog);
                // 'I' is idle, 'T' is inside a transaction block, and any other status is recorded
                // as 'E', a failed transaction.
                m_transactionStatus = ready.isIdle() ? 'I' : ready.isTransactionBlock() ? 'T' : 'E';
                // The ReadyForQuery must reach the pipeline before endRequest closes it, because
                // the consumer waits for it to finish the request.
                toPipeline(ready);
                endRequest();
                return;
            case 'S':
                // Logged as it is read; the driver keeps no server parameter.
                new ParameterStatus(body, m_pgLog);
                return;
            case 'K':
                m_keyData = new KeyData(body, m_pgLog);
                return;
            case 'N':
                postNotice(new NoticeResponse(body, m_length, m_pgLog));
                return;
            case 'A':
                m_warningListener.postWarning(new NotificationResponse(body, m_pgLog).toWarning());
                return;
            case 's':
            case 'v':
            case 'W':
                // PortalSuspended, NegotiateProtocolVersion, CopyBothResponse: nothing to keep.
                return;
            default:
                throw protocolError();
        }
        toPipeline(message);
    }

    private void toPipeline(IInboundMessage message)
    {
        // The lock keeps this check and add from interleaving with endRequest, which replaces the
        // current pipeline.
        m_addToPipelineLock.lock();
        try
        {
            if (validateCurrentPipeline())
            {
                addToPipeline(message, false);
            }
            else
            {
                LogUtilities.logError("Message with no request: " + message, m_log);
                if (message instanceof ErrorResponse)
                {
                    m_unansweredError = ((ErrorResponse) message).toErrorException();
                }
            }
        }
        finally
        {
            m_addToPipelineLock.unlock();
        }
    }

    /** The request's answer is complete: its pipeline takes no more messages. */
    private void endRequest()
    {
        m_addToPipelineLock.lock();
        try
        {
            // After this the current pipeline is cleared, so later messages go to the next
            // request's pipeline.
            closeOperation();
            m_currentPipeline = null;
            removeCurrentContainer();
        }
        finally
        {
            m_addToPipelineLock.unlock();
        }
    }

    private void postNotice(NoticeResponse notice)
    {
        // Notices below the configured filter level are dropped without being posted.
        if (FilterUtilities.checkFilterLevel(notice.getSeverity(), m_filterLevel))
        {
            IWarningListener listener = null;
            m_addToPipelineLock.lock();
            try
            {
                if (validateCurrentPipeline())
                {
                    // A notice that arrives during a request goes to that statement's listener;
                    // otherwise it goes to the connection's listener.
                    listener = ((PGMessagingContext) m_currentPipeline).m_warningListener;
                }
            }
            finally
            {
                // The lock is released before posting, so listener code never runs while the
                // pipeline lock is held.
                m_addToPipelineLock.unlock();
            }
            (null != listener ? listener : m_warningListener).postWarning(
                new Warning(WarningCode.GENERAL_WARNING, notice.getText()));
        }
    }

    private ErrorException protocolError()
    {
        return PGJDBCDriver.s_PostgreSQLMessages.createGeneralException(
            PGJDBCMessageKey.CONN_GENERAL_ERR.name(),
            "Protocol error: message '" + (char) m_type + "' of length " + m_length);
    }

    private static void copy(ByteBuffer from, ByteBuffer to)
    {
        // Moves only as many bytes as both buffers allow. For example, 3 input bytes into a header
        // with 5 bytes free copies 3 and leaves the header waiting for 2 more.
        int n = Math.min(from.remaining(), to.remaining());
        // The slice limits what put() reads, so the target buffer never overflows; the source
        // position is then advanced by hand.
        ByteBuffer part = from.slice();
        part.limit(n);
        to.put(part);
        from.position(from.position() + n);
    }
}
