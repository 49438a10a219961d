package com.galtenor.kxqp.cleanmaster;

import java.util.HashMap;
import java.util.List;

/**
 * 最近一次扫描完成时按类别收集到的条目，供结果页与 CleanData 读取
 */
public class ScanResultCache {
    private static ScanResultCache instance;
    private HashMap<Integer, List<CategorizedItem>> results = new HashMap<>();

    public static synchronized ScanResultCache getInstance() {
        if (instance == null) {
            instance = new ScanResultCache();
        }
        return instance;
    }

    public synchronized void setResults(HashMap<Integer, List<CategorizedItem>> results) {
        this.results = results;
    }

    public synchronized HashMap<Integer, List<CategorizedItem>> getResults() {
        return results;
    }
}
