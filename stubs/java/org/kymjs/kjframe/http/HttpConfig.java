// Stand-in for KJFrame's HttpConfig: the request timeout (ms, shared by all requests) and a cache time.
package org.kymjs.kjframe.http;

public class HttpConfig {
    public static int TIMEOUT = 8000;
    public int cacheTime;
}
