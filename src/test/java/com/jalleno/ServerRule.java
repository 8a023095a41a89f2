package com.jalleno;

import org.junit.rules.ExternalResource;

import stubserver.Exchange;
import stubserver.StubServer;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts the stand-in server once, resets its state before each test, and tells what it received;
 * after each test it ends the activities the test left alive.
 */
public class ServerRule extends ExternalResource {
    public StubServer server;

    @Override
    protected void before() {
        server = StubServer.start();
        server.reset();
    }

    @Override
    protected void after() {
        AppDriver.end();
    }

    /** The requests received so far whose line ("GET host/path?query -> status") contains the text. */
    public List<String> received(String text) {
        List<String> lines = new ArrayList<>();
        for (Exchange exchange : new ArrayList<>(server.received())) {
            if (exchange.toString().contains(text)) lines.add(exchange.toString());
        }
        return lines;
    }
}
