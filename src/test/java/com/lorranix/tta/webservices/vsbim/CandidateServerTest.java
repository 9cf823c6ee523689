/*
 * Checks the equality, hash code, copying, ordering and argument rules of CandidateServer, and
 * that equality of DynamicApplicationServerDetails ignores the domain but not the vsb params.
 */
package com.lorranix.tta.webservices.vsbim;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorranix.tta.webservices.impl.DynamicApplicationServerDetails;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

class CandidateServerTest {

    @Test
    void equalityCopiesAndOrdering() {
        CandidateServer a = new CandidateServer("127.0.0.1", "Alpha");
        a.setType("x");
        a.setDescription("first");
        // The copy differs only in description yet stays equal with an equal hash, so description
        // is outside equality. Type is inside it, though equalsIgnoreType still matches after the
        // types differ.
        CandidateServer copy = new UserDefinableCandidateServer(a);
        copy.setDescription("other");
        assertEquals(a, copy);
        assertEquals(a.hashCode(), copy.hashCode());
        assertTrue(copy.isUserDefinable());
        copy.setType("y");
        assertFalse(a.equals(copy));
        assertTrue(a.equalsIgnoreType(copy));

        List<ICandidateServer> servers = new ArrayList<>(List.of(new UserDefinableCandidateServer(), new CandidateServer("beta"), a));
        Collections.sort(servers);
        // The server with an empty hostname sorts last, so the order is not plain String order.
        assertEquals(List.of("Alpha", "beta", ""), servers.stream().map(ICandidateServer::getHostname).toList());
        // A null hostname is rejected when the first argument is null too. With a non-null first
        // argument construction succeeds, but compareTo then throws.
        assertThrows(IllegalArgumentException.class, () -> new CandidateServer(null, null));
        assertThrows(NullPointerException.class, () -> a.compareTo(new CandidateServer("127.0.0.2", null)));
    }

    @Test
    void dynamicServerDetailsIgnoreTheDomain() {
        DynamicApplicationServerDetails one = new DynamicApplicationServerDetails("app");
        one.setVsbClass("Broker");
        one.setDomain("a");
        DynamicApplicationServerDetails two = new DynamicApplicationServerDetails("app");
        two.setVsbClass("Broker");
        two.setDomain("b");
        assertEquals(one, two);
        two.setVsbParams("p");
        assertFalse(one.equals(two));
    }
}
