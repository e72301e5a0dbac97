package com.ralterel.sdk;

/**
 * A cache of the resources that notifications show.
 */
public interface ResourceCache {
}
