// Stand-in for the push SDK's internal class called by PushRunnable; the SDK's internal message hand-off is not rebuilt, so this is a no-op.
package cn.jiguang.d.d;

import android.content.Context;

import org.json.JSONObject;

final class o {
    private o() {
    }

    static void access$6300(Context context, JSONObject json, boolean flag) {
    }
}
