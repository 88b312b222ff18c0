package com.brivatix.sdk.core.stats;

/**
 * Latest CPU and memory sample of the device and of this process. Percentages are 0 to 100;
 * memTotal is in MB.
 */
public class QualityStatistics {
    /**
     * CPU use of the whole device
     */
    private volatile float cpuTotal;
    /**
     * CPU use of this process
     */
    private volatile float cpuAM;
    /**
     * memory in use on the device
     */
    private volatile float memUsed;
    /**
     * memory of this process, as a share of the device's memory
     */
    private volatile float memAM;
    /**
     * Whole MB, rounded down by ResourceMonitorService. All fields are volatile because the
     * sampler thread writes them while others read. Each field is current on its own, but a reader
     * may see fields from two samples.
     */
    private volatile long memTotal;

    public float getCpuTotal() {
        return cpuTotal;
    }

    public void setCpuTotal(float cpuTotal) {
        this.cpuTotal = cpuTotal;
    }

    public float getCpuAM() {
        return cpuAM;
    }

    public void setCpuAM(float cpuAM) {
        this.cpuAM = cpuAM;
    }

    public float getMemUsed() {
        return memUsed;
    }

    public void setMemUsed(float memUsed) {
        this.memUsed = memUsed;
    }

    public float getMemAM() {
        return memAM;
    }

    public void setMemAM(float memAM) {
        this.memAM = memAM;
    }

    public long getMemTotal() {
        return memTotal;
    }

    public void setMemTotal(long memTotal) {
        this.memTotal = memTotal;
    }
}
