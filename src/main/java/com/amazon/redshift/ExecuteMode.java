package com.amazon.redshift;

/*
 *  Denotes the execution mode
 */
public enum ExecuteMode {
  METADATA_NEEDED,
  METADATA_NOT_NEEDED,
  PREPARED,
  BATCH;
}
