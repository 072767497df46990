/*
 * Carries an HTTP status in code, or 0 when the failure had none.
 */
package app;

import java.io.IOException;

public final class ApiException extends IOException {
    public final int code;

    public ApiException(String message, int code) {
        super(message);
        this.code = code;
    }
}
