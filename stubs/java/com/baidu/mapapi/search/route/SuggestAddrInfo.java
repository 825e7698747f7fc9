// Stand-in for the Baidu map SDK's SuggestAddrInfo: address suggestions, which this stand-in never makes.
package com.baidu.mapapi.search.route;

public class SuggestAddrInfo {
}
