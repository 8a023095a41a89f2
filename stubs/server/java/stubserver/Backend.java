package stubserver;

import java.io.IOException;

/** One service of the stand-in server: answers the host names it lists, from State and the request. */
public interface Backend {
    String[] hosts();

    void handle(Exchange ex) throws IOException;
}
