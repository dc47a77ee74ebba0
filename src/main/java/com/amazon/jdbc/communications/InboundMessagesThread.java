package com.amazon.jdbc.communications;

import com.amazon.exceptions.JDBCMessageKey;
import com.amazon.jdbc.communications.exceptions.InboundErrorMessage;
import com.amazon.jdbc.communications.exceptions.MessagesFrameworkMessageKey;
import com.amazon.jdbc.communications.interfaces.AbstractInboundDataHandler;
import com.amazon.jdbc.communications.interfaces.SocketCloseListener;
import com.amazon.jdbc.communications.interfaces.SocketCloseObservable;
import com.amazon.support.ILogger;
import com.amazon.support.LogUtilities;
import com.amazon.support.channels.AbstractSocketChannel;
import com.amazon.support.exceptions.DiagState;
import com.amazon.support.exceptions.ErrorException;
import com.amazon.support.exceptions.ExceptionBuilder;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.channels.CancelledKeyException;
import java.nio.channels.ClosedSelectorException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Thread to read from socket blocks, to assemble messages and pass them to the 
 * processor.
 */
public class InboundMessagesThread extends Thread
    implements SocketCloseObservable
{
    /** An unique engine wide identifier for logging */
    public static final int LOG_COMPONENT_ID = 1001;

    /** 
     * Exception builder that creates exception instances with 
     * included proper error messages dispatched with logging 
     * functions as specified in arguments
     * See ExceptionBuilder documentation for more information.
     */
    protected static final ExceptionBuilder EXCEPTION_BUILDER = 
        new ExceptionBuilder(LOG_COMPONENT_ID);
    
    /** The time of waiting for the Selector in ms.  */
    private static int READ_SELECTOR_TIMEOUT_MS = 500;
    
    /** Timeout counter offset */
    private int m_timeOutCounter;
    
    /** Socket timeout in milliseconds */
    private int m_socketTimeOutMS;

    /** The host to connect to */
    private String m_host;
    
    /** The port to connect to */
    private int m_port;
    
    /** The framework to send read data to */
    private AbstractInboundDataHandler m_dataHandler;
    
    /** TCP keep alive threshold in nanosenconds */
    private long m_newTCPConnectionKeepAliveThresholdNS;
    
    /** Last time TCP connection saw traffic in nanoseconds */
    private long m_lastCommunicationTimestampNS;
    
    /** Indicates close status */
    private boolean m_close = false;
    
    /** Selector to use */
    private Selector m_selector;
    
    /** 
     * List of listeners that are interested in close events 
     * of this thread.
     */
    private List<SocketCloseListener> m_closeListeners = 
        new ArrayList<SocketCloseListener>();
    
    /** Logger to use */
    private ILogger m_log;
    
    /** Channel to read from */
    private AbstractSocketChannel m_channel;
    
    /** Message flush character(s) */
    private static char MESSAGE_FLUSH = 'H';


    /**
     * Creates the thread instance and gets ready to read messages/data from
     * the channel's buffers.
     * 
     * @param selector Selector that should be used to read from the sockets
     * the passed channel is bound to.
     * @param channel  Socket Channel to read from
     * @param dataHandler  Inbound message processor that receives data blocks
     *                   from this thread.
     * @param keepAliveMinutes TCP keep alive threshold in minutes
     * @param host IP address that this read thread is bound to.  
     * @param port Port number for the connection.  
     * @param socketTimeOutMS socket time out value in milliseconds.
     * @param log The logger to use
     */
    public InboundMessagesThread(
        Selector selector,
        AbstractSocketChannel channel, 
        AbstractInboundDataHandler dataHandler,
        int keepAliveMinutes,
        String host,
        int port, 
        int socketTimeOutMS, 
        ILogger log) 
    {
        // Daemon thread, so a connection left open never keeps the JVM from exiting.
        setDaemon(true);
        
        // A non-positive value disables the keep alive.
        if (keepAliveMinutes > 0) {
            // Computed in BigInteger so the multiplication cannot overflow int; 5 minutes gives 5
            // * 60 * 1,000,000,000 = 300,000,000,000 ns.
            m_newTCPConnectionKeepAliveThresholdNS =
                BigInteger.valueOf(keepAliveMinutes).
                    multiply(BigInteger.valueOf(60)).
                    multiply(BigInteger.valueOf(1000000000)).longValue();
        } else {
            // Any non-positive threshold fails the "> 0" test in doKeepAlive, so no flush is ever
            // sent.
            m_newTCPConnectionKeepAliveThresholdNS = -1;
        }
        // The idle clock starts at construction, so the first keep-alive is measured from here.
        m_lastCommunicationTimestampNS = System.nanoTime();
        
        m_channel = channel;
        m_log = log;
        m_selector = selector;
        m_dataHandler = dataHandler;
        m_host = host;
        m_port = port;
        m_socketTimeOutMS = socketTimeOutMS;        // set socket timeout
        // Number of idle selects allowed before timing out: 3000 ms / 500 gives 6 decrements, then
        // the 7th idle select closes (about 3.5 s). Values below 500 give 0, which closes on the
        // first idle select.
        m_timeOutCounter = m_socketTimeOutMS/READ_SELECTOR_TIMEOUT_MS;
            
    }

    /**
     * Shut down this thread and report back all failure receipts to all
     * interested parties.
     * 
     * @param ex Exception to report as an error
     */
    public void close(ErrorException ex) {
        LogUtilities.logFunctionEntrance(m_log);

        // Makes close idempotent, so later calls from run, doKeepAlive or finalize do nothing.
        if (!m_close) {
            m_close = true;
            
            if(null != m_dataHandler) {
                try {
                    // The error is queued before closeOperation and close, so a consumer waiting
                    // on the pipeline sees a link failure. Any exception is swallowed so the rest
                    // of the shutdown still runs.
                    m_dataHandler.addToPipeline(new InboundErrorMessage(
                        DiagState.DIAG_COMM_LINK_FAILURE, 1,
                        JDBCMessageKey.CONNECTION_CLOSED.name()
                    ),true);
                } catch (Exception e) {
                    // no action here, it is most likely that the object is already closing.
                    // something is really wrong, but we have other exceptions to rely on.
                } // end of: swallows others to avoid possible misses
            }
             
            // Notify interested parties.
            fireClose(ex);
            
            // erasing resources
            try {
                // Closing the selector ends run: the loop test sees it closed, or a pending select
                // throws ClosedSelectorException.
                m_selector.close();
                m_selector=null;
            } catch (IOException swallow) {
                // no action here, it is most likely that the object is already closing.
                // something is really wrong, but we have other exceptions to rely on.
            } // end of: swallows others to avoid possible misses
            m_dataHandler.closeOperation();
            
            // Delegate closing to the assembling engine...
            m_dataHandler.close(ex);
        }
    } // end of: close()
    
    /**
     * The method that does the real work, reading, parsing and notifying 
     * listeners and incoming buffers.
     */
    public void run() {
        try { 
            // Exits once closed, once the selector is closed, or once no keys are registered with
            // it.
            while (!m_close &&
                   m_selector.isOpen()
                   && !(m_selector.keys().isEmpty())) {

                try {
                    // The select is bounded at 500 ms so the timeout and keep-alive checks still
                    // run when no data arrives.
                    int n = m_selector.select(READ_SELECTOR_TIMEOUT_MS);
                    if (0 == n) {
                        
                        // A socket timeout of 0 turns the idle countdown off.
                        if (0 != m_socketTimeOutMS) {
                            
                            // Check if the socket timeout counter expires, make sure 
                            // the socketTimeOutMS values is assigned from the connection
                            // properties.
                               
                            if (m_dataHandler.isOpenOperation()) { 
                                // Counts down only while the handler reports an open operation, so
                                // an idle connection with nothing pending never times out here.
                                if (m_timeOutCounter < 1) {
                                    close (EXCEPTION_BUILDER.createGeneralException(
                                        MessagesFrameworkMessageKey.CONN_SOCKET_TIMEOUT.name()));
                                } else {
                                    m_timeOutCounter--;
                                }
                            }               
                   
                        } // end of: given limited traffic, checks for timeout / connectivity
                            
                        if (m_log.isEnabled()) {
                            LogUtilities.logDebug(
                                "Select triggered, no keys given.", m_log);
                        }
                    }
                    
                    // After an idle select this set is normally empty and the loop below is
                    // skipped.
                    Set keys = m_selector.selectedKeys();
                    Iterator keysIterator  = keys.iterator();
                    
                    // scan the selected keys for readable channels.
                    
                    while (!m_close && keysIterator.hasNext()) {                
                        SelectionKey key = (SelectionKey)keysIterator.next();
                        // Any selected key restarts the countdown, whether or not it is readable.
                        m_timeOutCounter = 
                            m_socketTimeOutMS/READ_SELECTOR_TIMEOUT_MS;
                        
                        try {
                            if ((key.readyOps() & SelectionKey.OP_READ) ==
                                    SelectionKey.OP_READ) {
                                SocketChannel sc = ((SocketChannel)key.channel());                                    
                                                                
                                // Only this thread's own channel is read; other channels
                                // registered with the same selector are ignored.
                                try {
                                    // Is this one of our channels...
                                    if (sc.equals(m_channel.getSocketChannel())) {                                        
                                        
                                        // Yes, so read it...
                                        m_channel.read();
                                        
                                        // Incoming traffic postpones the next keep-alive flush.
                                        m_lastCommunicationTimestampNS = System.nanoTime();                                           
                                    }
                                } catch (ErrorException e) {
                                    LogUtilities.logFatal(e, m_log);                                    
                                    // The key is cancelled before closing so the selector stops
                                    // reporting it.
                                    key.cancel();
                                    close(e);
                                } // should the read go wrong.
                            }
                            // we don't really care about the the read_write.
                        } catch (CancelledKeyException e) {
                            // Something has gone badly wrong.  The key 
                            // has been cancelled,
                            LogUtilities.logFatal(e, m_log);
                            // close the connection, exit the thread 
                            // gracefully.
                            close(EXCEPTION_BUILDER.createGeneralException(
                                    MessagesFrameworkMessageKey.CONN_FAILURE, e));
                            // The thread ends here, because close has already run.
                            return;
                        }
                    }
               // The selector never removes selected keys by itself. Without this clear, handled
               // keys would be reported again on the next pass.
               keys.clear();
               // Runs after every pass, including idle ones, so an idle socket is still probed.
               doKeepAlive();                   
            } catch (ClosedSelectorException cse) {
                // The selector was closed, exit the thread.
                
                LogUtilities.logDebug(
                        "Select triggered, no keys given.", m_log);
                
                // close is not called here; a closed selector normally means close has already
                // run.
                return;
            } 
        } // end of while loop
        } 
         
        // The standard catches
        
        catch (IOException e) {
            // Any I/O failure ends the thread and reports CONN_FAILURE to the handler and
            // listeners.
            LogUtilities.logFatal("Something is wrong, exiting thread", m_log);
            LogUtilities.logFatal(e, m_log);
            close(EXCEPTION_BUILDER.createGeneralException(
                MessagesFrameworkMessageKey.CONN_FAILURE, e));
            return;
        } // end of: catches IO's
        catch (Exception e) {
            // Every other exception also ends the thread with CONN_FAILURE, so the thread never
            // dies without running close.
            LogUtilities.logFatal("Something is wrong, exiting thread", m_log);
            LogUtilities.logFatal(e, m_log);
            close(EXCEPTION_BUILDER.createGeneralException(
                MessagesFrameworkMessageKey.CONN_FAILURE, e));
            return;
        } // end of: catches everything else


    }

    /**
     * Sends a flush message when the connection has been idle longer than
     * the keep alive threshold, and closes the thread if the socket is no
     * longer connected.
     *
     * @throws IOException
     */
    private void doKeepAlive() throws IOException {
        // Idle for too long, so we rouse the other side.
            long delta = System.nanoTime() - m_lastCommunicationTimestampNS;
            // Threshold -1 (keep-alive disabled) never passes this test. The difference of two
            // nanoTime values stays correct even if the counter wraps.
            if (m_newTCPConnectionKeepAliveThresholdNS > 0 
                && delta> m_newTCPConnectionKeepAliveThresholdNS) {                    
                
                ByteBuffer writeBuffer;
                // Ten bytes are allocated but only five are written: one flush byte and the four
                // bytes below.
                writeBuffer = ByteBuffer.allocateDirect(10);
                // prepare an empty buffer.
                                         
                // heart beat construction
                byte[] outgoingPayloadLength = new byte[] {0,0,0,4};
                 
                writeBuffer.put((byte)MESSAGE_FLUSH);
                writeBuffer.put(outgoingPayloadLength);

                // flip sets the limit to 5, so only the bytes written are sent.
                writeBuffer.flip();
                                
                try {
                    // A failed write is ignored; the isConnected check below decides whether the
                    // connection survives.
                    m_channel.write(writeBuffer);
                } catch (ErrorException e) {
                    // there shouldn't be a failover
                    // if the socket is half shut the connection check below
                    // should tell
                }
                if (m_channel.getSocketChannel().isConnected()) {
                    // The clock is reset, so the next flush waits another full threshold.
                    m_lastCommunicationTimestampNS = System.nanoTime();
                    LogUtilities.logDebug(
                        "TCP keepalive succesful.", m_log);
                } else {
                    LogUtilities.logFatal(
                            "TCP keepalive failed.", m_log);
                    // A disconnected socket is reported as a socket timeout.
                    close (EXCEPTION_BUILDER.createGeneralException(
                            MessagesFrameworkMessageKey.CONN_SOCKET_TIMEOUT.name()));
                        }
            }
    }

	public void addSocketCloseListener(SocketCloseListener l) {
		// The list is not synchronized, and listeners added after close are never notified.
		m_closeListeners.add(l);
	}

	public void removeSocketCloseListener(SocketCloseListener l) {
		m_closeListeners.remove(l);
	}

	/**
	 * Notify all close listeners about closing condition.
     *
	 * @param cause the close reason.
	 */
	private void fireClose(ErrorException cause) {        
	    if (null != m_log) {
	        LogUtilities.logFunctionEntrance(m_log, cause);
	    }
        
        // The list is iterated directly, so a listener must not add or remove listeners inside
        // socketClosed.
        for (SocketCloseListener l : m_closeListeners) {
			l.socketClosed(cause);
		}
	}
	
	protected void finalize() throws Throwable {
        try {
            // Passes a null cause to listeners and the handler; has no effect if close already
            // ran.
            close(null);
        } catch(Throwable swallow) {
            // do nothing
        } finally {
            super.finalize();
        }
    }

}
