// Stand-in for the XML database's DOM writer (the real database server can't be had): see README, stubs/.
package com.obvevan.xml.dom;

import java.io.IOException;
import java.io.Writer;

import org.w3c.dom.Node;

public final class TextWriter {
    private TextWriter() {
    }

    /** Writes the node's XML so that a browser shows it as text: markup escaped, one line a result. */
    public static void writeHTML(Node node, Writer out) throws IOException {
        String text = node.getNodeType() == Node.ATTRIBUTE_NODE ? node.getNodeValue() : DOMHelper.toText(node);
        out.write(text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
        out.write("<br/>\n");
    }
}
