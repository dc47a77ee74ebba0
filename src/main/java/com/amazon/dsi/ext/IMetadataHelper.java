/*
 * Fills a caller-supplied Identifier with the next procedure or table.
 */
package com.amazon.dsi.ext;

public interface IMetadataHelper
{
  boolean getNextProcedure(Identifier procedureName);
  boolean getNextTable(Identifier tableName);
}
