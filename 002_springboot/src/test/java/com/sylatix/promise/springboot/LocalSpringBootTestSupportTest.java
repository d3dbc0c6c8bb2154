/*
 * Starts a real Spring Boot server on a random port with a nested application that answers /ping
 * with pong. It then checks that a RestAssured call made with no host or port set here still
 * reaches it. That routing is left to the LocalSpringBootTestSupport superclass.
 */
package com.sylatix.promise.springboot;

import static io.restassured.RestAssured.given;
import static org.hamcrest.Matchers.equalTo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.junit4.SpringRunner;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;

@RunWith(SpringRunner.class)
@SpringBootTest(classes = LocalSpringBootTestSupportTest.PingApplication.class,
        webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
public class LocalSpringBootTestSupportTest extends LocalSpringBootTestSupport {

    @SpringBootApplication
    @RestController
    static class PingApplication {
        @GetMapping("/ping")
        String ping() {
            return "pong";
        }
    }

    @Test
    public void requestsGoToTheRandomPort() {
        given().when().get("/ping").then().statusCode(200).body(equalTo("pong"));
    }
}
