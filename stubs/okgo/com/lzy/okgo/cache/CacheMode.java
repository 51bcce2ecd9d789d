// Stands in for OkGo's CacheMode: the app asks only for DEFAULT, which caches nothing of its own.
package com.lzy.okgo.cache;

/**
 * Only DEFAULT exists here, while OkGo's own enum also has other modes, such as NO_CACHE.
 */
public enum CacheMode {
    DEFAULT
}
