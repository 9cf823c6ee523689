/*
 * Checks that ResponseParser turns reply XML into an IResponse tree. The tree keeps single and
 * repeated attribute values, turns nested obj elements into children, and gives each node its
 * depth. Deep and shallow clones are compared with the original, and a reply built by XMLReply
 * must parse back to the same names and values. Input that cannot be parsed gives null.
 */
package com.lorranix.tta.webservices.parser;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.jalnotor.tta.server.soapcommands.XMLReply;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class ResponseParserTest {

    /**
     * Flattens a tree in pre-order into "elementName@cn values" strings, such as "g@a,b". A node
     * without cn gives nothing after the @, so this relies on getAttribute giving an array whose
     * first entry is null for a missing name; an empty array would throw here.
     */
    private static List<String> walk(IResponse root) {
        List<String> names = new ArrayList<>();
        PreOrderEnumeration e = new PreOrderEnumeration(root);
        while (e.hasMoreElements()) {
            IResponse r = (IResponse) e.nextElement();
            names.add(r.getElementName() + "@" + String.join(",", r.getAttribute("cn")[0] == null ? new String[0] : r.getAttribute("cn")));
        }
        return names;
    }

    @Test
    void parsesNestedObjectsAndRepeatedAttributes() {
        IResponse root = new ResponseParser().parse("<tta:response xmlns:tta=\"urn:r\"><total>2</total>"
                + "<obj name=\"g\"><attr name=\"cn\">a</attr><attr name=\"cn\">b</attr>"
                + "<obj name=\"i\"><attr name=\"cn\">c</attr></obj></obj></tta:response>");
        assertEquals("2", root.getAttribute("total")[0]);
        IResponse g = (IResponse) root.getChildren().nextElement();
        assertArrayEquals(new String[] {"a", "b"}, g.getAttribute("cn"));
        assertEquals(List.of("tta:response@", "g@a,b", "i@c"), walk(root));
        // A deep clone must walk to the same names and values as the original.
        assertEquals(walk(root), walk(root.clone(true, DefaultResponseFactory.newInstance())));
        // Cloning with false must still keep the root's own total attribute, with exactly one
        // value.
        assertEquals(1, root.clone(false, DefaultResponseFactory.newInstance()).getAttribute("total").length);
        // Malformed input gives null rather than an exception.
        assertNull(new ResponseParser().parse("<broken"));
    }

    @Test
    void xmlReplyParsesBackToTheSameTree() throws Exception {
        XMLReply reply = new XMLReply();
        reply.startResponse();
        reply.element("total", "2");
        reply.startElement("g");
        reply.element("cn", "a");
        reply.element("cn", "b");
        reply.startElement("i");
        // The CDATA value holds < and &, and the last expected entry shows they must come back as
        // plain text.
        reply.cdataElement("cn", "c<&");
        reply.endElement("cn");
        reply.endResponse();
        IResponse root = new ResponseParser().parse(reply.toString());
        assertEquals(List.of("tta:response@", "g@a,b", "i@c<&"), walk(root));
    }

    @Test
    void levelsFollowTheDepthOfEveryNode() {
        // Tree shape: root, a with child b, then c as a's sibling, so the depths in pre-order are
        // 0, 1, 2, 1.
        IResponse root = new ResponseParser().parse("<tta:response xmlns:tta=\"urn:r\"><obj name=\"a\"><obj name=\"b\"/></obj><obj name=\"c\"/></tta:response>");
        // The deep clone must report the same levels as the parsed tree.
        for (IResponse tree : List.of(root, root.clone(true, DefaultResponseFactory.newInstance()))) {
            List<Integer> levels = new ArrayList<>();
            for (PreOrderEnumeration e = new PreOrderEnumeration(tree); e.hasMoreElements();) {
                levels.add(((IResponse) e.nextElement()).getLevel());
            }
            assertEquals(List.of(0, 1, 2, 1), levels);
        }
    }
}
