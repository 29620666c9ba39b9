/*
 * Checks that UrlUtils.getServiceUrl follows the static Constants.isDebug flag, returning the
 * debug base URL when it is set and the release one otherwise.
 */
package com.garvanex.live.util;

import static org.junit.Assert.assertEquals;

import com.garvanex.live.Constants;

import org.junit.Test;

public class UrlUtilsTest {

    @Test
    public void serviceUrlIsTheDebugOneOnlyWhenDebugging() {
        try {
            Constants.isDebug = true;
            assertEquals(Constants.xxkt_url_debug, UrlUtils.getServiceUrl());
            Constants.isDebug = false;
            assertEquals(Constants.xxkt_url_release, UrlUtils.getServiceUrl());
        } finally {
            // isDebug is static state shared across tests. Resetting it in finally keeps a failed
            // assertion from leaking debug mode into later tests in the same JVM.
            Constants.isDebug = false;
        }
    }
}
