package com.selnotec.common.info;

import java.util.Map;

/**
 * Various information about a deployed application instance.
 *
 */
public class ApplicationInfo
{
  private String applicationName;
  private String version;
  private String vendor;
  /**
   * Boxed, so the first constructor can accept a missing timestamp as null.
   */
  private Long buildTimestamp;


  /**
   * Creates an instance of ApplicationInfo from the supplied individual properties.
   *
   * @param applicationName the application name.
   * @param version the application version.
   * @param vendor the application vendor.
   * @param buildTimestamp the build timestamp.
   */
  public ApplicationInfo( String applicationName, String version, String vendor, Long buildTimestamp )
  {
    this.applicationName = applicationName;
    this.version = version;
    this.vendor = vendor;
    this.buildTimestamp = buildTimestamp;
  }

  /**
   * Creates an instance of ApplicationInfo from the supplied application name a build properties.
   *
   * @param applicationName the application name.
   * @param buildProperties the build properties. The following keys are expected to be present in   this Map:
   *                        <ul>
   *                        <li><code>build.version.full</code> - full version of the application.</li>
   *                        <li><code>project.organization.name</code> - vendor of the application.</li>
   *                        <li><code>build.timestamp.millis</code> - application build timestamp in milliseconds.</li>
   *                        </ul>
   *
   * @throws IllegalArgumentException if <code>build.timestamp.millis</code> property cannot be parsed as a {@link Long} value.
   */
  public ApplicationInfo( String applicationName, Map<String, String> buildProperties )
      throws IllegalArgumentException
  {
    this.applicationName = applicationName;
    // Absent keys leave version and vendor null.
    this.version = buildProperties.get( "build.version.full" );
    this.vendor = buildProperties.get( "project.organization.name" );

    try
    {
      // Long.parseLong also throws NumberFormatException on null, so a missing key also ends up as
      // IllegalArgumentException. "1500000000000" parses, "12.5" does not.
      this.buildTimestamp = Long.parseLong( buildProperties.get( "build.timestamp.millis" ) );
    }
    catch ( NumberFormatException e )
    {
      throw new IllegalArgumentException( "Invalid format of build.timestamp.millis property.", e );
    }
  }

  public String getApplicationName()
  {
    return applicationName;
  }

  public Long getBuildTimestamp()
  {
    return buildTimestamp;
  }

  public String getVendor()
  {
    return vendor;
  }

  public String getVersion()
  {
    return version;
  }

}
