package com.amazon.redshift.client.messages.inbound;

import com.amazon.jdbc.communications.interfaces.AbstractInboundMessage;
import com.amazon.redshift.api.PGDataTypeUtilities;
import com.amazon.redshift.client.PGConstants;
import com.amazon.redshift.client.interfaces.Notification;
import com.amazon.redshift.core.IPGLogger;
import com.amazon.support.Warning;
import com.amazon.support.WarningCode;

import java.nio.ByteBuffer;

/**
 * NotificationResponse (B)
 * The client receives a notification response when a LISTEN command has been receved for a particular notification name.
 * 
 * NotificationResponse
 * Byte1('A')
 * Identifies the message as a notification response.
 * Int32
 * The process ID of the notifying backend process.
 * String
 * The name of the condition that the notify has been raised on.
 * String
 * Additional information passed from the notifying process.
 *  
 */
public class NotificationResponse extends AbstractInboundMessage implements Notification, PGConstants
{
	/**
	 * These defaults remain when the warning text parsed by the second constructor lacks a part.
	 */
	private int m_processID = -1;
	private String m_name = null;
	private String m_payload = null;
	
	/**
	 * These parts define the text that toWarning() builds and the Warning constructor parses back.
	 * Change both together, e.g. "Notify,name=chan,payload=hi,PID=42".
	 */
	private static final String WARNING_MESSAGE_PREFIX = "Notify,";
	private static final String WARNING_MESSAGE_NAME = "name=";
	private static final String WARNING_MESSAGE_PAYLOAD = ",payload=";
	private static final String WARNING_MESSAGE_PID = ",PID=";
	
	/**
	 * Constructs a new NotificationResponse
	 * 
	 * @param buf
	 *            The ByteBuffer to read the message content from.
	 * @param logger
	 *            Used for logging.
	 */
	public NotificationResponse(ByteBuffer buf, IPGLogger logger)
	{
		// The process ID is an Int32 that comes before the name and payload strings.
		byte [] processID = new byte [4];
		buf.get(processID);

		m_processID = PGDataTypeUtilities.toInt(processID);
		
		// Name, then payload; each is a null-terminated UTF-8 string, so the order of the two
		// calls matters.
		m_name = getNullTerminatedFieldAsUTF8String(buf);
		
		m_payload = getNullTerminatedFieldAsUTF8String(buf);
		
		if (logger.isExternalLoggerEnabled())
		{
			logMessageContent(logger);
		}
	}
	
	/**
	 * Constructs a new Notification Response from a warning.
	 * 
	 * @param notificationWarning
	 */
	public NotificationResponse(Warning notificationWarning)
	{
		String message = notificationWarning.getMessage();
		// Removing the "Notify," prefix makes the first '=' the one after "name". Example:
		// "name=chan,payload=hi,PID=42" gives name "chan", payload "hi" and PID 42.
		String analyzeString = message.replaceFirst(WARNING_MESSAGE_PREFIX, "");
		
		int firstEqualsIndex = analyzeString.indexOf("=");
		// The parts are found by ",payload=" and the last ",PID=", so a payload with commas stays whole.
		int firstCommaIndex = analyzeString.indexOf(WARNING_MESSAGE_PAYLOAD);
		int secondEqualsIndex = analyzeString.indexOf("=", firstCommaIndex);
		int secondCommaIndex = analyzeString.lastIndexOf(WARNING_MESSAGE_PID);
		int thirdEqualsIndex = analyzeString.indexOf("=", secondCommaIndex);
		
		if (-1 != firstEqualsIndex && -1 != firstCommaIndex)
		{
			m_name = analyzeString.substring(firstEqualsIndex + 1, firstCommaIndex);
		}
		
		if (-1 != secondEqualsIndex && -1 != secondCommaIndex)
		{
			m_payload = analyzeString.substring(secondEqualsIndex + 1, secondCommaIndex);
		}
		
		if (-1 != thirdEqualsIndex)
		{
			// Integer.parseInt throws NumberFormatException if the text after the last '=' is not
			// a whole number.
			m_processID = Integer.parseInt(analyzeString.substring(thirdEqualsIndex + 1, analyzeString.length()));
		}
	}
	
	/**
	 * Gets the Notification Response as a warning.
	 * @return
	 */
	public Warning toWarning() {
		// A null name or payload is appended as the text "null".
		StringBuffer warningMessage = new StringBuffer();
		
		warningMessage.append(WARNING_MESSAGE_PREFIX);
		warningMessage.append(WARNING_MESSAGE_NAME);
		warningMessage.append(m_name);
		warningMessage.append(WARNING_MESSAGE_PAYLOAD);
		warningMessage.append(m_payload);
		warningMessage.append(WARNING_MESSAGE_PID);
		warningMessage.append(m_processID);
		
		return new Warning(WarningCode.GENERAL_WARNING, warningMessage.toString());
	}
	
	/**
	 * Returns the name of the notification condition.
	 * 
	 * @return
	 *        Name of the notification.
	 */
	 @Override
	 public String getName()
	 {
		 return m_name;
	 }
	 
	/**
	 * Returns additional information from the Notifying process.
	 * 
	 * @return
	 *        Additional information passed from the notifying process.
	 */
	 @Override
	 public String getPayload()
	 {
		 return m_payload;
	 }
	 
	/**
	 * Returns the process ID on the notifying backend process.
	 * 
	 * @return
	 *        Process ID on the notifying back end process.
	 */
	 @Override
	 public int getProcessId()
	 {
		return m_processID;
	 }
	 
	 /**
	  * Logs the contents of this NotificationResponse
	  * 
	  * @param logger
	  *             Used for logging.
	  */
	public void logMessageContent(IPGLogger logger)
	{
		// <=BE NotificationResponse(name=xxxxxxxx, payload= xxxxxxxx)
		logger.logDebugExternal("<=BE NotificationResponse(name=" + m_name + ", payload= " + m_payload  + ")");
	}
	
	@Override
	public String toString()
	{
		StringBuilder builder = new StringBuilder();
		builder.append("\nNotificationResponse: ");
		builder.append("name" );
		builder.append(" - `" + m_name + "`");
		builder.append(",");
		builder.append(" payload");
		builder.append(" - `" + m_payload + "`");

		return builder.toString();
	}

}
