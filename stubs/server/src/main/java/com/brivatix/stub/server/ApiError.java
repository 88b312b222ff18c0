package com.brivatix.stub.server;

/**
 * A business error of the stand-in for the app's servers: answered with HTTP 200 and the envelope
 * {retval: code, reterr: message}.
 */
final class ApiError extends RuntimeException {

    final String code;

    ApiError(String code, String message) {
        super(message);
        this.code = code;
    }
}
