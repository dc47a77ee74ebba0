/*
 * Describes a geometry column as a nullable LONGVARBINARY type under a name given by the caller,
 * plus a flag for raw binary values.
 */
package com.amazon.redshift.api;

import com.amazon.dsi.dataengine.utilities.ColumnMetadata;
import com.amazon.dsi.dataengine.utilities.TypeMetadata;

import java.sql.DatabaseMetaData;
import java.sql.Types;

/**
 * Geometry column meta data related
 */
public class PGGeometryColumnMetaData extends ColumnMetadata {

  /**
   * Stays false until setRawBinary is called.
   */
  private boolean m_isRawBinary = false;

  public PGGeometryColumnMetaData(String name) {
    super(new TypeMetadata((short) Types.LONGVARBINARY, name, (short) 1,
				(short) 0,
				DatabaseMetaData.typeNullable, false)
		);
  }

  public boolean isRawBinary() {
    return m_isRawBinary;
  }

  public void setRawBinary(boolean isRawBinary) {
    this.m_isRawBinary = isRawBinary;
  }

}
