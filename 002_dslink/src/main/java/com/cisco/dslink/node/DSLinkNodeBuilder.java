/*
 * Mirrors a DSLinkNode tree onto a DSA node tree under a given parent, depth first. Each level
 * looks a child up by its encoded name and creates it from the plain name only when absent, so
 * repeated calls update the existing nodes in place. Raw data and attributes become string-valued
 * children of the node's own DSA node.
 */
package com.cisco.dslink.node;

import java.util.Map;

import org.dsa.iot.dslink.node.Node;
import org.dsa.iot.dslink.node.NodeBuilder;
import org.dsa.iot.dslink.node.value.Value;
import org.dsa.iot.dslink.node.value.ValueType;
import org.dsa.iot.dslink.util.StringUtils;

public class DSLinkNodeBuilder {
    /**
     * A null node is skipped, which also covers null entries in a child list during recursion.
     */
    public static void buildNodes(Node parent, DSLinkNode node) {
        if (node == null) {
            return;
        }
        Node nodeTop = parent.getChild(StringUtils.encodeName(node.getName()));
        if (nodeTop == null) {
            NodeBuilder builder = parent.createChild(node.getName());
            nodeTop = builder.build();
        }
        // Raw data is stored in a child named "data". An attribute keyed "data" lands on the same
        // child and, being written later, overwrites it.
        Node nodeData = nodeTop.getChild(StringUtils.encodeName("data"));
        String rawData = node.getRawData();
        if (rawData != null) {
            if (nodeData == null) {
                NodeBuilder builder = nodeTop.createChild("data");
                builder.setValueType(ValueType.STRING);
                builder.setValue(new Value(rawData));
                builder.build();
            } else {
                nodeData.setValue(new Value(rawData));
            }
        }
        // Each attribute becomes a string child. An existing child only gets its value replaced;
        // its value type is left as it was.
        if (node.attributes != null) {
            for (Map.Entry<String, String> entry: node.getAttributes().entrySet()) {
                Node nodeAttr = nodeTop.getChild(StringUtils.encodeName(entry.getKey()));
                if (nodeAttr == null) {
                    NodeBuilder builder = nodeTop.createChild(entry.getKey());
                    builder.setValueType(ValueType.STRING);
                    builder.setValue(new Value(entry.getValue()));
                    builder.build();
                } else {
                    nodeAttr.setValue(new Value(entry.getValue()));
                }
            }
        }
        // Children are attached under this node's DSA node, so the DSLinkNode nesting is
        // reproduced level for level.
        if (node.getChildren() != null) {
            for (DSLinkNode childNode : node.getChildren()) {
                buildNodes(nodeTop, childNode);
            }
        }
    }
}
