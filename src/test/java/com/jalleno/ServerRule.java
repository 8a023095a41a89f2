package com.jalleno;

import com.jalleno.builder.AppBuilder;

import io.paperdb.Paper;

import org.junit.rules.ExternalResource;

import stubserver.Exchange;
import stubserver.StubServer;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts the stand-in server once, resets its state before each test, and tells what it received.
 * A sandbox keeps its statics from test to test: before each test the Paper stand-in's book and the
 * builder's bus start empty, and after it the activities the test left alive end, as in a new process.
 */
public class ServerRule extends ExternalResource {
    public StubServer server;

    @Override
    protected void before() {
        server = StubServer.start();
        server.reset();
        Paper.book().destroy();
        AppBuilder.destroy();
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
