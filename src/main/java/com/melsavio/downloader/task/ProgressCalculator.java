/*
 * Tracks timing and byte counts for one download and turns them into speeds. Callers add bytes
 * with addReceivedLen as they arrive and poll refreshSpeed, which, at most once every 300 ms,
 * turns the bytes gathered since the last refresh into a current speed in KB/s and starts a new
 * window; setStartTime also sets the first window start. Duration and average speed come from the
 * start and finish times.
 */
package com.melsavio.downloader.task;

public class ProgressCalculator {
    private long startTime; //下载开始时间
    private long finishTime; //下载完成时间
    private long receivedLen; //当前接受长度
    private long refreshTime; //记录上一次下载时间戳
    private long downloadLen; //下载总长度
    private int currentSpeed; //当前下载速度

    public long getStartTime() {
        return startTime;
    }
    public void setStartTime(long startTime) {
        this.startTime = startTime;
        this.refreshTime = startTime;
    }
    /**
     * A finish time earlier than the start, e.g. one not yet set, gives 0.
     */
    public long getDuration() {
        long duration = this.finishTime - this.startTime;
        if (duration < 0) {
            duration = 0L;
        }
        return duration;
    }
    public void setFinishTime(long finishTime) {
        this.finishTime = finishTime;
    }

    public void setEndTime(long time) {
        setFinishTime(time);
    }
    public long getReceivedLen() {
        return receivedLen;
    }
    public void addReceivedLen(long len) {
        synchronized(this) {
            this.receivedLen += len;
        }
    }
    public long getDownloadLen() {
        return downloadLen;
    }
    public void setDownloadLen(long downloadLen) {
        this.downloadLen = downloadLen;
    }

    public void setBytesToDownload(long len) {
        setDownloadLen(len);
    }
    public int getCurrentSpeed() {
        synchronized(this) {
            return currentSpeed;
        }
    }

    public int getSpeed() {
        return getCurrentSpeed();
    }
    /**
     * Bytes per millisecond over the whole download: 2,000,000 bytes in 4000 ms gives 500; the
     * result is 0 until a finish time later than the start is set.
     */
    public int getAverageSpeed() {
        int speed = 0;
        long duration = this.finishTime - this.startTime;
        if (duration > 0L) {
            speed = (int) (downloadLen / duration);
        }
        return speed;
    }
    /**
     * Returns true only when a new speed was computed; e.g. 307200 bytes over 300 ms give
     * 307200*1000/(1024*300) = 1000 KB/s. Received bytes are reset to 0, so each window counts
     * only its own bytes.
     */
    public boolean refreshSpeed() {
        boolean result = false; //标识是否已经刷新对速度
        synchronized(this) { //保证同时只有一个线程更新下载速度
            boolean ready = true;
            long duration = System.currentTimeMillis() - this.refreshTime;
            if (duration >= 300) { //距离上次下载超过300毫秒
                result = ready;
                if (ready == false) {
                    result = false;
                }
                //计算下载速度,refreshTime为上次下载的时间戳
                this.currentSpeed = (int) (receivedLen * 1000 / (1024 * duration));
                this.refreshTime = System.currentTimeMillis();
                this.receivedLen = 0l;
            }
        }
        return result;
    }

    public boolean shouldNotify() {
        return refreshSpeed();
    }
    @Override
    public String toString() {
        return "ProgressCalculator{" +
                "startTime=" + startTime +
                ", finishTime=" + finishTime +
                ", receivedLen=" + receivedLen +
                ", refreshTime=" + refreshTime +
                ", downloadLen=" + downloadLen +
                ", currentSpeed=" + currentSpeed +
                '}';
    }
}
