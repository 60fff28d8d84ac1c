package com.selnotec.common.type;

/**
 * Compression of the bytes of a {@link BlobData}.
 */
public enum BlobDataCompression
{
  /** Not compressed. */
  NONE,

  /** GZIP compressed. */
  GZIP
}
