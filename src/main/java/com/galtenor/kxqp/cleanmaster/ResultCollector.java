package com.galtenor.kxqp.cleanmaster;

import java.util.HashMap;
import java.util.Map;

/**
 * 一次扫描中按类别累计的字节数（进度回调里报出的就是这些累计值）
 */
public class ResultCollector {
    private final Map<Integer, Long> sizes = new HashMap<>();

    /**
     * 计入一个条目
     *
     * @return 该条目类别至今的累计字节数
     */
    public synchronized long add(CategorizedItem item) {
        Long old = sizes.get(item.getCategory());
        long total = (old == null ? 0 : old) + item.getSize();
        sizes.put(item.getCategory(), total);
        return total;
    }

    /**
     * @return 已有条目的类别与累计字节数
     */
    public synchronized Map<Integer, Long> getSizes() {
        return new HashMap<>(sizes);
    }
}
