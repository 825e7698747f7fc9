package com.garrono.tssps.utils;

import android.content.Context;

public class ProviderUtil {

    /**
     * The FileProvider authority declared in the manifest: com.garrono.tssps.provider.
     */
    public static String getFileProviderName(Context context) {
        return context.getPackageName() + ".provider";
    }
}
