/*
 * Returns Constants.xxkt_url_debug when Constants.isDebug is set, otherwise
 * Constants.xxkt_url_release.
 */
package com.garvanex.live.util;

import com.garvanex.live.Constants;

/**
 * 业务url配置
 */

public class UrlUtils {


    public static String getServiceUrl() {
        if (Constants.isDebug) {
            return Constants.xxkt_url_debug;
        } else {
            return Constants.xxkt_url_release;
        }
    }


}
