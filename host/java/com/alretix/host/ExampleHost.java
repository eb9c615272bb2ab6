package com.alretix.host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The program's start: runs the script named by the system property "script" in HostScript,
 * under Robolectric (mvn -B -q test -Phost -Dscript=host/examples/labs.txt).
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {
    @Test
    public void run() throws Exception {
        new HostScript().run(Files.readAllLines(Paths.get(System.getProperty("script"))).toArray(new String[0]));
    }
}
