package com.galtenor.kxqp.cleanmaster;

import java.io.File;

/**
 * 扫描到的一个文件：路径、大小，以及（交给监听者之前算出的）修改时间
 */
public class ScanItem {
    protected String path;
    protected long size;
    protected long time;

    public ScanItem(String path, long size) {
        this.path = path;
        this.size = size;
    }

    public String getPath() {
        return path;
    }

    public long getSize() {
        return size;
    }

    public void setTime(long time) {
        this.time = time;
    }

    /**
     * @return 文件的最后修改时间（毫秒），文件已不存在时为 0
     */
    public long computeTime() {
        return new File(path).lastModified();
    }
}
