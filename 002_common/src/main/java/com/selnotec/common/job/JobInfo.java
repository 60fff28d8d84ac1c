/*
 * Captures identifying details of a running Quartz job from its execution context into an
 * immutable holder that only getJobInfo builds.
 */
package com.selnotec.common.job;

import org.quartz.JobExecutionContext;
import org.quartz.SchedulerException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JobInfo
{
  private static final Logger log = LoggerFactory.getLogger( JobInfo.class );

  /**
   * Scheduler name + '-' + scheduler instance id.
   */
  private String schedulerId;

  private String jobGroupName;
  private String jobName;
  private String jobFullName;


  /**
   * The name parameter comes before the group, matching the call in getJobInfo.
   */
  private JobInfo( String schedulerId, String jobName, String jobGroupName, String jobFullName )
  {
    this.schedulerId = schedulerId;
    this.jobGroupName = jobGroupName;
    this.jobName = jobName;
    this.jobFullName = jobFullName;
  }

  public static JobInfo getJobInfo( JobExecutionContext context )
  {
    // This value is kept when the scheduler lookup throws, so a JobInfo is still returned.
    String schedulerId = "n/a";

    try
    {
      // For a scheduler named Main with instance id node1, the id becomes Main-node1.
      schedulerId = context.getScheduler().getSchedulerName() +
                    '-' +
                    context.getScheduler().getSchedulerInstanceId();
    }
    catch ( SchedulerException e )
    {
      if ( log.isErrorEnabled() )
        log.error( "Error obtaining scheduler instance ID.", e );
    }

    // The full name is whatever the job key's toString gives, unlike the separate name and group
    // passed before it.
    return new JobInfo(
        schedulerId,
        context.getJobDetail().getKey().getName(),
        context.getJobDetail().getKey().getGroup(),
        context.getJobDetail().getKey().toString());
  }

  public String getJobFullName()
  {
    return jobFullName;
  }

  public String getJobGroupName()
  {
    return jobGroupName;
  }

  public String getJobName()
  {
    return jobName;
  }

  public String getSchedulerId()
  {
    return schedulerId;
  }

}
