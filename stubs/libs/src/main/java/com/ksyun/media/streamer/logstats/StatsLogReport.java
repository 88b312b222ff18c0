// Stand-in for the KSY live streamer SDK (com.ksyun.media): the statistics log callback.
package com.ksyun.media.streamer.logstats;

public class StatsLogReport {

    public interface OnLogEventListener {
        void onLogEvent(StringBuilder statsBuffer);
    }
}
