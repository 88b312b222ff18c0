/*
 * Plain data holder for viewing statistics: one totals block, a max value, and lists broken down
 * by terminal type, region and time summary. Every value, counts and durations included, is kept
 * as a String, so callers must parse numbers themselves. The nested classes have only getters and
 * setters, and unset fields stay null.
 */
package com.brivatix.sqk.model;

import java.util.List;

public class LiveDataModel {

    /**
     * Single totals object, unlike the three lists below.
     */
    private WatchsEntity watchs;
    /**
     * Stored as text; callers parse it if they need a number.
     */
    private String max;
    /**
     * Setters store the given list reference as is; null until set.
     */
    private List<TerminalsEntity> terminals;
    private List<RegionsEntity> regions;
    private List<SummaryEntity> summary;

    public String getMax() {
        return max;
    }

    public void setMax(String max) {
        this.max = max;
    }

    public WatchsEntity getWatchs() {
        return watchs;
    }

    public void setWatchs(WatchsEntity watchs) {
        this.watchs = watchs;
    }

    /**
     * Returns null if setTerminals was never called.
     */
    public List<TerminalsEntity> getTerminals() {
        return terminals;
    }

    public void setTerminals(List<TerminalsEntity> terminals) {
        this.terminals = terminals;
    }

    public List<RegionsEntity> getRegions() {
        return regions;
    }

    public void setRegions(List<RegionsEntity> regions) {
        this.regions = regions;
    }

    public List<SummaryEntity> getSummary() {
        return summary;
    }

    public void setSummary(List<SummaryEntity> summary) {
        this.summary = summary;
    }

    /**
     * Totals block; each value is numeric text, such as watch_number 162 in the sample below, and
     * must be parsed, for example with Integer.parseInt, before any arithmetic.
     */
    public static class WatchsEntity {
        /**
         * vodwatch_number : 509418
         * vodwatch_usernum : 1123434
         * watch_duration : 7974681
         * watch_number : 162
         * watch_usernum : 122
         */


        private String vodwatch_usernum;
        /**
         * The sample gives 7974681 here, again held as text rather than a number.
         */
        private String watch_duration;
        private String watch_usernum;
        private String vodwatch_number;
        private String watch_number;

        public String getVodwatch_usernum() {
            return vodwatch_usernum;
        }

        public void setVodwatch_usernum(String vodwatch_usernum) {
            this.vodwatch_usernum = vodwatch_usernum;
        }

        public String getWatch_duration() {
            return watch_duration;
        }

        public void setWatch_duration(String watch_duration) {
            this.watch_duration = watch_duration;
        }

        public String getWatch_usernum() {
            return watch_usernum;
        }

        public void setWatch_usernum(String watch_usernum) {
            this.watch_usernum = watch_usernum;
        }

        public String getVodwatch_number() {
            return vodwatch_number;
        }

        public void setVodwatch_number(String vodwatch_number) {
            this.vodwatch_number = vodwatch_number;
        }

        public String getWatch_number() {
            return watch_number;
        }

        public void setWatch_number(String watch_number) {
            this.watch_number = watch_number;
        }
    }

    /**
     * One row per terminal type, pairing the type name with its user count, such as windows with
     * 81 in the sample.
     */
    public static class TerminalsEntity {
        /**
         * terminal_type : windows
         * watch_usernum : 81
         */

        private String terminal_type;
        private String watch_usernum;

        public String getTerminal_type() {
            return terminal_type;
        }

        public void setTerminal_type(String terminal_type) {
            this.terminal_type = terminal_type;
        }

        public String getWatch_usernum() {
            return watch_usernum;
        }

        public void setWatch_usernum(String watch_usernum) {
            this.watch_usernum = watch_usernum;
        }
    }

    /**
     * One row per region with its user count; the same shape as TerminalsEntity, with region in
     * place of terminal_type.
     */
    public static class RegionsEntity {
        private String region;
        private String watch_usernum;

        public String getRegion() {
            return region;
        }

        public void setRegion(String region) {
            this.region = region;
        }

        public String getWatch_usernum() {
            return watch_usernum;
        }

        public void setWatch_usernum(String watch_usernum) {
            this.watch_usernum = watch_usernum;
        }
    }

    /**
     * One row of the time summary: stattime labels the row, and the three counts repeat the names
     * of the watch fields in WatchsEntity, all as text.
     */
    public static class SummaryEntity {
        /**
         * Kept as an unparsed String in whatever format the source supplies.
         */
        private String stattime;
        private String watch_duration;
        private String watch_usernum;
        private String watch_number;

        public String getStattime() {
            return stattime;
        }

        public void setStattime(String stattime) {
            this.stattime = stattime;
        }

        public String getWatch_duration() {
            return watch_duration;
        }

        public void setWatch_duration(String watch_duration) {
            this.watch_duration = watch_duration;
        }

        public String getWatch_usernum() {
            return watch_usernum;
        }

        public void setWatch_usernum(String watch_usernum) {
            this.watch_usernum = watch_usernum;
        }

        public String getWatch_number() {
            return watch_number;
        }

        public void setWatch_number(String watch_number) {
            this.watch_number = watch_number;
        }
    }
}
