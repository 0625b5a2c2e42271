// Stand-in for the Volley fork the app was built with (com.android.volley). Not served: the
// served Volley artifacts lack the fork's "revalidate" API (Response.ResponseRevalidateListener,
// Request.setResponseRevalidated/deliverRevalidate) and the "method:url" cache key.
package com.android.volley;

/** A 3xx answer that was not followed. */
public class RedirectError extends VolleyError {
    public RedirectError() {
    }

    public RedirectError(NetworkResponse response) {
        super(response);
    }

    public RedirectError(Throwable cause) {
        super(cause);
    }
}
