/*
 * Collects TreeNodes and links them by id: generateTree puts every node under the node whose self
 * id is its parent id, in the order the nodes were added, and returns the root, the node whose
 * parent is none of the added nodes. isValidTree is true only when there is exactly one such root
 * and every node hangs under it.
 */
package com.norronix.tree;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

public class TreeHelper {
	static Logger logger = Logger.getLogger(TreeHelper.class);
	private List m_oNodeList = new ArrayList();

	public void addTreeNode(TreeNode treeNode) {
		m_oNodeList.add(treeNode);
	}

	private TreeNode findNode(int selfId) {
		Iterator it = m_oNodeList.iterator();
		while (it.hasNext()) {
			TreeNode l_oNode = (TreeNode) it.next();
			if (l_oNode.getSelfId() == selfId) {
				return l_oNode;
			}
		}
		return null;
	}

	public TreeNode generateTree() {
		TreeNode l_oRoot = null;
		Iterator it = m_oNodeList.iterator();
		while (it.hasNext()) {
			TreeNode l_oNode = (TreeNode) it.next();
			l_oNode.getChildList().clear();
		}
		it = m_oNodeList.iterator();
		while (it.hasNext()) {
			TreeNode l_oNode = (TreeNode) it.next();
			TreeNode l_oParent = findNode(l_oNode.getParentId());
			if (l_oParent == null) {
				if (l_oRoot == null) {
					l_oRoot = l_oNode;
				}
			} else {
				l_oParent.getChildList().add(l_oNode);
			}
		}
		return l_oRoot;
	}

	private int countNodes(TreeNode treeNode) {
		int l_nCount = 1;
		Iterator it = treeNode.getChildList().iterator();
		while (it.hasNext()) {
			l_nCount += countNodes((TreeNode) it.next());
		}
		return l_nCount;
	}

	public boolean isValidTree() {
		int l_nRootCount = 0;
		Iterator it = m_oNodeList.iterator();
		while (it.hasNext()) {
			if (findNode(((TreeNode) it.next()).getParentId()) == null) {
				l_nRootCount++;
			}
		}
		if (l_nRootCount != 1) {
			logger.error("Tree must have exactly one root, found " + l_nRootCount);
			return false;
		}
		// a cycle elsewhere leaves nodes that the root does not reach
		return countNodes(generateTree()) == m_oNodeList.size();
	}
}
