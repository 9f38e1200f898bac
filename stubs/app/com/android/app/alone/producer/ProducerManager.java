package com.android.app.alone.producer;

import com.syretix.weif.swipe.GlobalConfig;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the clone engine's repackager (see Producer): one Producer per package. */
public class ProducerManager {
    private static final ProducerManager INSTANCE = new ProducerManager();
    private final Map<String, Producer> producers = new HashMap<>();

    public static ProducerManager getInstance() {
        return INSTANCE;
    }

    public synchronized Producer getProducer(String pkgName) {
        Producer producer = producers.get(pkgName);
        if (producer == null) {
            producer = new Producer(GlobalConfig.getContext(), pkgName);
            producers.put(pkgName, producer);
        }
        return producer;
    }
}
