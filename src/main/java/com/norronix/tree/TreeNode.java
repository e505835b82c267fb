/*
 * One node of a tree built by TreeHelper: its own id, its parent's id, a name and its children in
 * the order they were linked.
 */
package com.norronix.tree;

import java.util.ArrayList;
import java.util.List;

public class TreeNode {
	private int parentId;
	private int selfId;
	private String nodeName;
	private List childList = new ArrayList();

	public int getParentId() {
		return parentId;
	}

	public void setParentId(int parentId) {
		this.parentId = parentId;
	}

	public int getSelfId() {
		return selfId;
	}

	public void setSelfId(int selfId) {
		this.selfId = selfId;
	}

	public String getNodeName() {
		return nodeName;
	}

	public void setNodeName(String nodeName) {
		this.nodeName = nodeName;
	}

	public List getChildList() {
		return childList;
	}

	public boolean isLeaf() {
		return childList.isEmpty();
	}
}
