package com.amazon.dsi.dataengine.utilities;

/**
 * How a type can be used in a WHERE clause. The ordinals are the JDBC codes (typePredNone,
 * typePredChar, typePredBasic, typeSearchable), so the order must not change.
 */
public enum Searchable
{
    /** Not usable in a WHERE clause. */
    PREDICATE_NONE,
    /** Only with LIKE. */
    PREDICATE_CHAR,
    /** With every comparison except LIKE. */
    PREDICATE_BASIC,
    /** With every comparison. */
    SEARCHABLE
}
