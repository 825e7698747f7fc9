// Stand-in for the Baidu map SDK's BikingRouteResult: the route lines found by a biking search.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class BikingRouteResult extends SearchResult {
    private final List<BikingRouteLine> routeLines = new ArrayList<>();

    public List<BikingRouteLine> getRouteLines() { return routeLines; }

    public SuggestAddrInfo getSuggestAddrInfo() { return null; }
}
