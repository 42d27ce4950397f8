// Stand-in (server replacement) for the app's backend and Google's web services: an HTTP status
// that ends a request of the replacement server.
package stubs.server;

class HttpError extends RuntimeException {

    final int status;

    HttpError(int status, String message) {
        super(message);
        this.status = status;
    }
}
