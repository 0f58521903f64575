/*
 * Fixed-size pools of daemon threads that the tasks share. pool also builds per-surface pools for
 * TaskThreadPool.
 */
package com.esri.core.internal.tasks;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The shared executors of the portal, credential and layer tasks. Their threads are daemons, so
 * they never keep the process alive. The thumbnail executor holds a bounded queue and refuses
 * tasks once it is full.
 */
public final class TaskExecutors {

  public static final ExecutorService executor = pool("task", 4, null);
  public static final ExecutorService defaultExecutor = pool("default", 2, null);
  public static final ExecutorService queryExecutor = pool("query", 2, null);
  public static final ExecutorService downloadExecutor = pool("download", 3, null);
  public static final ExecutorService thumbnailExecutor = pool("thumbnail", 2, 64);
  public static final ExecutorService poolExecutor = pool("layer-pool", 4, null);
  public static final ExecutorService serviceExecutor = pool("layer-service", 2, null);

  private TaskExecutors() {
  }

  /**
   * Core and maximum are both set to threads, so the pool never grows. With the default queue the
   * backlog is unbounded. With a queueSize, a full queue makes execute throw the executor's
   * default RejectedExecutionException.
   */
  static ExecutorService pool(final String name, final int threads, final Integer queueSize) {
    final ThreadFactory factory = new ThreadFactory() {
      // Counts per pool. newThread is synchronized, so two threads started at once never share a
      // number.
      private int count;

      @Override
      public synchronized Thread newThread(final Runnable r) {
        // For example, the third thread of the "query" pool has a name ending in "-query-3".
        final Thread t = new Thread(r, "ArcGIS-" + name + "-" + ++count);
        t.setDaemon(true);
        return t;
      }
    };
    return new ThreadPoolExecutor(threads, threads, 0L, TimeUnit.MILLISECONDS,
        queueSize == null ? new LinkedBlockingQueue<Runnable>() : new ArrayBlockingQueue<Runnable>(queueSize), factory);
  }
}
