package com.amazon.support.exceptions;

/**
 * The exception ExceptionBuilder makes: a keyed message whose state comes from its type.
 */
public class GeneralException extends ErrorException
{
    private static final long serialVersionUID = 3129431287212410744L;

    public GeneralException(
        int componentId, String messageKey, String[] args, Throwable cause, ExceptionType type)
    {
        super(type.getDiagState(), componentId, messageKey, args, cause);
        // Set after the super call, because that call takes only the state. getExceptionType
        // reports this type.
        m_exceptionType = type;
    }
}
