package com.cisco.dslink.node;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A plain node tree (name, raw data, string attributes and children) that DSLinkNodeBuilder
 * mirrors into the DSLink node tree.
 */
public class DSLinkNode {
	private String name;
	private String rawData;
	/**
	 * This is null until setAttributes or the first addAttribute.
	 */
	Map<String, String> attributes;
	private List<DSLinkNode> children;

	public DSLinkNode() {
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setRawData(String rawData) {
		this.rawData = rawData;
	}

	public String getRawData() {
		return rawData;
	}

	public void setAttributes(Map<String, String> attributes) {
		this.attributes = attributes;
	}

	public Map<String, String> getAttributes() {
		return attributes;
	}

	public void addAttribute(String key, String value) {
		// The map is made on the first attribute.
		if (attributes == null) {
			attributes = new HashMap<String, String>();
		}
		attributes.put(key, value);
	}

	/**
	 * Makes the given node the only child.
	 */
	public void setChild(DSLinkNode child) {
		// Any existing children are dropped and replaced by a new one-element list.
		children = new ArrayList<DSLinkNode>();
		children.add(child);
	}

	public void setChildren(List<DSLinkNode> children) {
		this.children = children;
	}

	/**
	 * This is null until children are set.
	 */
	public List<DSLinkNode> getChildren() {
		return children;
	}
}
