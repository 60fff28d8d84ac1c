package com.selnotec.common.log.log4j;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.apache.log4j.Layout;
import org.apache.log4j.RollingFileAppender;
import org.apache.log4j.helpers.CountingQuietWriter;
import org.apache.log4j.helpers.LogLog;

/**
 * Rolling appender that names each backup by appending a date-formatted suffix to the log file
 * name, and keeps the backup count within maxBackupIndex.
 */
public class ExtendedRollingFileAppender
  extends RollingFileAppender
{
  protected String backupSuffix;
  protected SimpleDateFormat backupSuffixFormat;

  public ExtendedRollingFileAppender()
  {
    super();
  }

  public ExtendedRollingFileAppender(Layout layout, String filename, boolean append)
    throws IOException
  {
    super(layout, filename, append);
  }

  public ExtendedRollingFileAppender(Layout layout, String filename)
    throws IOException
  {
    super(layout, filename);
  }

  public String getBackupSuffix()
  {
    return backupSuffix;
  }

  /**
   * The suffix is a SimpleDateFormat pattern. It must be set before any roll-over with
   * maxBackupIndex above zero, because backupSuffixFormat stays null until then.
   */
  public void setBackupSuffix(String backupSuffix)
  {
    this.backupSuffix = backupSuffix;
    backupSuffixFormat = new SimpleDateFormat(backupSuffix);
  }

  public void rollOver()
  {
    Date now = new Date();
    boolean renameSucceeded = true;

    if (qw instanceof CountingQuietWriter)
    {
      LogLog.debug("rolling over count=" + ((CountingQuietWriter)qw).getCount());
    }

    LogLog.debug("maxBackupIndex=" + maxBackupIndex);

    //If maxBackups <= 0, then there is no file renaming to be done.
    if (maxBackupIndex > 0)
    {
      // Old backups are pruned before the rename so that, after it, at most maxBackupIndex backups
      // exist.
      deleteOldest(fileName);

      // Rename fileName to fileName + formatted backup suffix
      File target = new File(fileName + backupSuffixFormat.format(now));

      // Close the current log file
      this.closeFile();

      File file = new File(fileName);
      LogLog.debug("Renaming file " + file + " to " + target);
      // A backup left by an earlier roll-over in the same suffix period is not overwritten.
      renameSucceeded = !target.exists() && file.renameTo(target);
    }

    //
    // Open a new active log file, or reopen the old one for appending when the rename failed
    //
    try
    {
      // This will also close the file. This is OK since multiple
      // close operations are safe.
      this.setFile(fileName, !renameSucceeded, bufferedIO, bufferSize);
    }
    catch (IOException e)
    {
      LogLog.error("setFile(" + fileName + ", " + !renameSucceeded + ") call failed.", e);
    }
  }

  /**
   * Every file in the log's directory whose name starts with the log file name counts as a backup,
   * except the log file itself.
   */
  private void deleteOldest(String fileName)
  {
    File file = new File(fileName).getAbsoluteFile();
    File dir = file.getAbsoluteFile().getParentFile();

    File[] backupFiles = dir.listFiles((File pathname) -> {
      if (pathname.equals(file))
      {
        return false;
      }

      return pathname.getName().startsWith(file.getName());
    });

    // Deletes the oldest backups until maxBackupIndex - 1 remain. For example, with 5 backups and
    // a max of 3, indexes 0 to 2 are deleted, leaving 2, and the rename makes 3.
    if (backupFiles.length >= maxBackupIndex)
    {
      // Sort in ascending order according to the last modified date.
      Arrays.sort(backupFiles, (File f1, File f2) -> {
        long lastMod1 = f1.lastModified();
        long lastMod2 = f2.lastModified();

        if (lastMod1 == lastMod2)
        {
          return 0;
        }

        return (lastMod1 < lastMod2) ? -1 : 1;
      });

      for (int i = 0;i <= backupFiles.length - maxBackupIndex;i++)
      {
        LogLog.debug("Deleting backup file " + backupFiles[i]);
        backupFiles[i].delete();
      }
    }
  }
}
