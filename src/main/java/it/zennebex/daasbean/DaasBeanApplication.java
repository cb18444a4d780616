/*
 * Starts the Spring Boot application whose components run the node agent and its HTTP endpoints.
 */
package it.zennebex.daasbean;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class DaasBeanApplication {

    public static void main(String[] args) {
        SpringApplication.run(DaasBeanApplication.class, args);
    }

}
