/*
 * Runs the SgdPasswd command-line tool through its main method and checks what it prints. run()
 * swaps System.out for an in-memory stream and restores the original in finally even if main
 * throws, then returns the trimmed text. The tests cover an encode–decode round trip, the usage
 * message and the proxy credential accessors.
 */
package com.lorranix.tta.webservices.client.views;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Base64;

import org.junit.jupiter.api.Test;

class SgdPasswdTest {

    private static String run(String... args) {
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out));
        try {
            SgdPasswd.main(args);
        } finally {
            System.setOut(old);
        }
        // trim drops surrounding whitespace such as a line end, so the output compares exactly
        // against the expected strings.
        return out.toString().trim();
    }

    @Test
    void encodeThenDecodeGivesBackTheText() {
        // The encoded form is Base64; decoding the output of --encode must give back the text with
        // all of its colons intact.
        String encoded = run("--encode", "name:pass:word");
        assertEquals('1', Base64.getDecoder().decode(encoded)[0]); // encrypted with the bundle's key
        assertEquals("name:pass:word", run("--decode", encoded));
    }

    @Test
    void wrongArgumentsPrintTheUsage() {
        // --encode without a value prints only the usage line.
        assertEquals("Usage: SgdPasswd --encode name:passwd", run("--encode"));
    }

    @Test
    void proxyCredentialsSplitAtTheFirstColon() {
        // The expected values are the user and password parts that SgdPasswd reads from its
        // configured proxy credential.
        assertEquals("proxyuser", SgdPasswd.getProxyUser());
        assertEquals("proxypass", SgdPasswd.getProxyPass());
    }
}
