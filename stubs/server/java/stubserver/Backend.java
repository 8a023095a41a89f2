// Part of the stand-in server (stubs/server) that replaces every backend the app calls, for the tests and the start command.
package stubserver;

import java.io.IOException;

/** One service of the stand-in server: answers the host names it lists, from State and the request. */
public interface Backend {
    String[] hosts();

    void handle(Exchange ex) throws IOException;
}
