package com.ralterel.sdk;

/**
 * The SDK's core, held by {@link RalterelUtils#core}.
 */
public class RalterelCore {
}
