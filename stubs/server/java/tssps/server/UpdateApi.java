// Replacement backend, app update: compares the client's versionCode with the newest one in the data file.
package tssps.server;

import static tssps.server.Server.*;

class UpdateApi {
    UpdateApi(Server s) {
        Data.Version v = s.data().version;
        s.on("versionMonitor", r -> {
            int sent;
            try { sent = Integer.parseInt(r.p("version").trim()); } catch (NumberFormatException e) { sent = 0; }
            if (sent >= v.versionCode) return ok("当前已是最新版本", map("url", "", "versionType", v.versionType));
            return ok("发现新版本" + v.versionName, map("url", url(r, "files/" + v.file), "versionType", v.versionType));
        });
    }
}
