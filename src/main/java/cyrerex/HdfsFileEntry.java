package cyrerex;

/**
 * Representation of a file in a monitored hdfs directory. </br></br>
 * <b>name</b> is full path of the file</br>
 * <b>age</b> is the time in milliseconds at which the file was first seen</br>
 * <b>lastReportedSize</b> is the size of the file during the last monitoring</br>
 * An HdfsFile entry will have its <b>processed</b> flag turned to true if during the monitoring round its reported size
 * is not 0 and is not a multiple of default dfs block size. Entry with <b>processed</b> turned to true is no longer
 * updated by the monitoring.
 */
public class HdfsFileEntry {
    private String name;
    /**
     * Set from System.currentTimeMillis() when Main first lists the file, not from the file's own
     * HDFS times.
     */
    private long age;
    /**
     * Refreshed only while the listed size is 0 or an exact multiple of the default block size.
     */
    private long lastReportedSize;
    /**
     * Once true, Main never touches the entry again; nothing shown sets it back to false.
     */
    private boolean processed;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getAge() {
        return age;
    }

    public void setAge(long age) {
        this.age = age;
    }

    public long getLastReportedSize() {
        return lastReportedSize;
    }

    public void setLastReportedSize(long lastReportedSize) {
        this.lastReportedSize = lastReportedSize;
    }

    public boolean isProcessed() {
        return processed;
    }

    public void setProcessed(boolean processed) {
        this.processed = processed;
    }
}
