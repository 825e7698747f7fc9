// Stand-in for the Baidu map SDK's TransitRouteResult: never produced here (only biking routes are searched).
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class TransitRouteResult extends SearchResult {
}
