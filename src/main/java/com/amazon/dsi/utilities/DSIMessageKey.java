package com.amazon.dsi.utilities;

/**
 * Keys of the DSI component's messages (component id 2, bundle com.amazon.dsi.messages).
 */
public enum DSIMessageKey
{
    /**
     * Kept in alphabetical order of name; the keys carry no state of their own.
     */
    DATA_TYPE_UNSUPPORTED_NUM,
    INVALID_ACTION_SQLENGINE,
    INVALID_COLNUM,
    INVALID_METADATA_ID,
    INVALID_NULL_ARG,
    INVALID_PROPKEY,
    INVALID_PROPMAP,
    INVALID_PROPVAL,
    INVALID_PUSHED_DEFAULT_PARAM,
    NOT_IMPLEMENTED,
    PROP_NUMERIC_OVERFLOW,
    PROP_VALTYPE_MISMATCH
}
