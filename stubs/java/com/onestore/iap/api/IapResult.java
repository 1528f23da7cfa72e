/*
 * Stand-in for ONE store's result codes (com.onestore.iap.api.IapResult).
 */
package com.onestore.iap.api;

public enum IapResult {
    RESULT_USER_CANCELED,
    RESULT_ERROR,
    RESULT_SECURITY_ERROR
}
