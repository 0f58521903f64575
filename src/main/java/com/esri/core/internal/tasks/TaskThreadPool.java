/*
 * Gives one map surface its own tile and service pools, apart from the shared ones in
 * TaskExecutors. Both pools live until shutdown.
 */
package com.esri.core.internal.tasks;

import java.util.concurrent.ExecutorService;

/**
 * The executors of one map surface: tile and image fetches on the pool, layer initialization on
 * the service executor. They stop with {@link #shutdown} when the surface goes away.
 */
public class TaskThreadPool {

  public final ExecutorService poolExecutor = TaskExecutors.pool("map-pool", 4, null);
  public final ExecutorService serviceExecutor = TaskExecutors.pool("map-service", 2, null);

  /**
   * shutdownNow interrupts running tasks and drops queued ones. These pools cannot take work
   * afterwards, so a new surface needs a new instance.
   */
  public void shutdown() {
    poolExecutor.shutdownNow();
    serviceExecutor.shutdownNow();
  }
}
