package com.brinero.sharedpos;

import androidx.core.content.FileProvider;

import java.lang.reflect.Field;
import java.util.Map;

/** What several tests need. */
public class TestData {

    /** FileProvider keeps the roots it read first, and each test has its own external storage. */
    public static void forgetFileProviderRoots() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }
}
