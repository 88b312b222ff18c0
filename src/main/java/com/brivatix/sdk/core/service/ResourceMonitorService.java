package com.brivatix.sdk.core.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Debug;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Process;
import android.os.SystemClock;

import com.brivatix.sdk.core.stats.QualityMonitor;
import com.brivatix.sdk.core.stats.QualityStatistics;
import com.brivatix.sdk.core.util.FileUtil;
import com.brivatix.sdk.core.util.Logger;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Samples the CPU and memory use of the device and of this process every few seconds into
 * QualityMonitor's statistics, for the push heartbeat.
 */
public class ResourceMonitorService extends Service {

    private static final String TAG = ResourceMonitorService.class.getSimpleName();
    /**
     * 5 seconds, given in ms as postDelayed expects.
     */
    private static final int SAMPLE_PERIOD = 5 * 1000;
    private static final String PROC_STAT = "/proc/stat";

    private HandlerThread mThread;
    private Handler mHandler;

    private long mLastWallTime;
    private long mLastProcessCpu;
    private long mLastCpuTotal;
    private long mLastCpuIdle;

    private final Runnable mSampleTask = new Runnable() {
        @Override
        public void run() {
            sample(QualityMonitor.getStatistics());
            // The task reposts itself, so sampling goes on until onDestroy removes it.
            mHandler.postDelayed(this, SAMPLE_PERIOD);
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A second start while sampling goes on keeps the running loop.
        if (mThread == null) {
            mThread = new HandlerThread(TAG);
            mThread.start();
            mHandler = new Handler(mThread.getLooper());
            mHandler.post(mSampleTask);
        }
        // START_STICKY lets the system restart the service after killing it. The restart may bring
        // a null intent, which is never read here.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (mThread != null) {
            mHandler.removeCallbacks(mSampleTask);
            mThread.quit();
            mThread = null;
            mHandler = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * CPU shares are taken over the time since the last sample, so the first sample only sets the
     * starting point for them.
     */
    private void sample(QualityStatistics qs) {
        long wallTime = SystemClock.elapsedRealtime();
        long processCpu = Process.getElapsedCpuTime();
        // This skips the first sample (mLastWallTime still 0) and a clock that did not advance,
        // which would otherwise divide by zero.
        if (mLastWallTime > 0 && wallTime > mLastWallTime) {
            int cores = Runtime.getRuntime().availableProcessors();
            // The share of all cores. For example, 400 ms of CPU over 5000 ms on 4 cores gives
            // 400*100/(5000*4) = 2%.
            float cpu = (processCpu - mLastProcessCpu) * 100f / ((wallTime - mLastWallTime) * cores);
            qs.setCpuAM(Math.min(cpu, 100f));
        }
        mLastWallTime = wallTime;
        mLastProcessCpu = processCpu;

        long[] cpuTimes = readCpuTimes();
        if (cpuTimes != null) {
            long total = cpuTimes[0];
            long idle = cpuTimes[1];
            // Requiring growth avoids a divide by zero and skips a counter that went back.
            if (mLastCpuTotal > 0 && total > mLastCpuTotal) {
                // busy is the total's growth minus the idle growth. For example, total +1000 and
                // idle +750 jiffies give 25%.
                long busy = (total - mLastCpuTotal) - (idle - mLastCpuIdle);
                qs.setCpuTotal(busy * 100f / (total - mLastCpuTotal));
            }
            mLastCpuTotal = total;
            mLastCpuIdle = idle;
        }

        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(info);
            if (info.totalMem > 0) {
                // Bytes to whole MB, rounding down.
                qs.setMemTotal(info.totalMem / (1024 * 1024));
                // The used share is the total minus what the system reports as available.
                qs.setMemUsed((info.totalMem - info.availMem) * 100f / info.totalMem);
                // getPss() is in KB
                qs.setMemAM(Debug.getPss() * 1024 * 100f / info.totalMem);
            }
        }
        Logger.d(TAG, "cpu " + qs.getCpuTotal() + "% (app " + qs.getCpuAM() + "%), mem " + qs.getMemUsed()
                + "% of " + qs.getMemTotal() + "MB (app " + qs.getMemAM() + "%)");
    }

    /**
     * Total and idle (idle + iowait) jiffies of all CPUs from the first line of /proc/stat, or
     * null where the file may not be read.
     */
    private long[] readCpuTimes() {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(PROC_STAT));
            String line = reader.readLine();
            // Only the summed "cpu " line is read. Per-core lines start with "cpu" plus a digit,
            // so they have no space there.
            if (line == null || !line.startsWith("cpu ")) {
                return null;
            }
            String[] fields = line.trim().split("\\s+");
            long total = 0;
            // Index 0 is the "cpu" label, so summing starts at 1.
            for (int i = 1; i < fields.length; i++) {
                total += Long.parseLong(fields[i]);
            }
            // Index 4 is idle and index 5 is iowait. A line without iowait counts idle alone.
            long idle = Long.parseLong(fields[4]) + (fields.length > 5 ? Long.parseLong(fields[5]) : 0);
            return new long[]{total, idle};
        } catch (IOException | NumberFormatException | ArrayIndexOutOfBoundsException e) {
            return null;
        } finally {
            // Runs on every path, including the early null return.
            FileUtil.closeQuietly(reader);
        }
    }
}
