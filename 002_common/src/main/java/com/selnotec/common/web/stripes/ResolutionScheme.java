package com.selnotec.common.web.stripes;

/**
 * Scheme of the absolute URLs that {@link ResolutionHelper} builds.
 */
public enum ResolutionScheme
{
  /** Always {@code http}. */
  FORCE_HTTP,

  /** Always {@code https}. */
  FORCE_HTTPS,

  /** The scheme of the current request. */
  USE_CURRENT
}
