// Stand-in for the Volley fork the app was built with (com.android.volley). Not served: the
// served Volley artifacts lack the fork's "revalidate" API (Response.ResponseRevalidateListener,
// Request.setResponseRevalidated/deliverRevalidate) and the "method:url" cache key.
package com.android.volley;

/** Runs one request against the server. */
public interface Network {
    NetworkResponse performRequest(Request<?> request) throws VolleyError;
}
