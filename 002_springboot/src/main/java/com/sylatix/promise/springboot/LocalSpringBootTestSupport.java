/*
 * Base class for generated tests: before each JUnit test, it sets RestAssured's port to the
 * injected local server port.
 */
package com.sylatix.promise.springboot;

import io.restassured.RestAssured;

import org.junit.Before;
import org.springframework.boot.web.server.LocalServerPort;

public class LocalSpringBootTestSupport {

    @LocalServerPort
    private int port;

    @Before
    public void springSetup() {
        RestAssured.port = port;
    }

    protected int getLocalServerPort() {
        return port;
    }
}
