/* Replacement for the forked Volley (not served): a response that could not be parsed. */
package com.android.volley;

public class ParseError extends VolleyError {

    public ParseError() {
    }

    public ParseError(Throwable cause) {
        super(cause);
    }
}
