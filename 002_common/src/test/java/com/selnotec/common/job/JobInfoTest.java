/*
 * Runs one job on an in-memory Quartz scheduler with a single worker thread and checks the names
 * JobInfo derives from the running job's context. The job hands its JobInfo to the test thread
 * through a one-slot queue, and the test waits on that queue.
 */
package com.selnotec.common.job;

import java.util.Properties;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.quartz.Job;
import org.quartz.JobBuilder;
import org.quartz.JobExecutionContext;
import org.quartz.Scheduler;
import org.quartz.TriggerBuilder;
import org.quartz.impl.StdSchedulerFactory;

import static org.junit.Assert.*;

public class JobInfoTest
{
  /**
   * Capacity one: add throws if a second JobInfo arrives before the first is taken.
   */
  static final BlockingQueue<JobInfo> SEEN = new ArrayBlockingQueue<>( 1 );

  public static class NamingJob implements Job
  {
    @Override
    public void execute( JobExecutionContext context )
    {
      SEEN.add( JobInfo.getJobInfo( context ) );
    }
  }

  @Test
  public void namesTheRunningJob()
    throws Exception
  {
    Properties props = new Properties();
    props.setProperty( "org.quartz.scheduler.instanceName", "Main" );
    props.setProperty( "org.quartz.scheduler.instanceId", "node1" );
    props.setProperty( "org.quartz.threadPool.threadCount", "1" );
    props.setProperty( "org.quartz.jobStore.class", "org.quartz.simpl.RAMJobStore" );
    Scheduler scheduler = new StdSchedulerFactory( props ).getScheduler();
    try
    {
      scheduler.start();
      scheduler.scheduleJob( JobBuilder.newJob( NamingJob.class ).withIdentity( "report", "nightly" ).build(),
                             TriggerBuilder.newTrigger().startNow().build() );

      JobInfo info = SEEN.poll( 10, TimeUnit.SECONDS );
      assertNotNull( info );
      // The scheduler id joins the instance name and instance id with a hyphen, Main and node1
      // here; the full job name is group, a dot, then the job name.
      assertEquals( "Main-node1", info.getSchedulerId() );
      assertEquals( "report", info.getJobName() );
      assertEquals( "nightly", info.getJobGroupName() );
      assertEquals( "nightly.report", info.getJobFullName() );
    }
    finally
    {
      // Passing true makes shutdown wait for running jobs to finish before returning.
      scheduler.shutdown( true );
    }
  }
}
