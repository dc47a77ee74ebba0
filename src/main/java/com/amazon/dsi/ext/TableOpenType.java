/*
 * Chooses whether a table is opened only for reading or also for writing.
 */
package com.amazon.dsi.ext;

public enum TableOpenType
{
    READ_ONLY,
    READ_WRITE;
}
