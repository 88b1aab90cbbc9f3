package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services (stubs/, not the real library): an API that a
 * GoogleApiClient is built with.
 */
public final class Api {
}
