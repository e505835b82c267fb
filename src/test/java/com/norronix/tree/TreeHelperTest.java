/*
 * Builds small trees with TreeHelper, checks isValidTree and checks the HTML that SelectTreeView
 * produces from generateTree. It also captures what TreeTest.main prints and checks it for one
 * expected line.
 */
package com.norronix.tree;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class TreeHelperTest {

	private static TreeNode node(int parentId, int selfId, String name) {
		TreeNode l_oNode = new TreeNode();
		l_oNode.setParentId(parentId);
		l_oNode.setSelfId(selfId);
		l_oNode.setNodeName(name);
		return l_oNode;
	}

	@Test
	void selectViewIndentsChildrenInAddedOrder() {
		TreeHelper l_oHelper = new TreeHelper();
		// Parent -1 is no added node's id, so this node becomes the root.
		l_oHelper.addTreeNode(node(-1, 0, "first"));
		l_oHelper.addTreeNode(node(0, 1, "one"));
		l_oHelper.addTreeNode(node(1, 11, "eleven"));
		// "three" is added after "eleven", so it is shown after the whole subtree of "one".
		l_oHelper.addTreeNode(node(0, 3, "three"));
		assertTrue(l_oHelper.isValidTree());
		SelectTreeView l_oView = new SelectTreeView(l_oHelper.generateTree());
		l_oView.setLocationFlag(false);
		// Each level deeper adds one "|....." before "|--"; leafFlag is 0 for nodes with children
		// and 1 for leaves, and only the root carries "selected".
		assertEquals("<select name=\"selectName\">"
				+ "<option  value=\"0\" leafFlag=\"0\" selected>|--first</option>"
				+ "<option value=\"1\" leafFlag=\"0\">|.....|--one</option>"
				+ "<option leafFlag=\"1\" value=\"11\">|.....|.....|--eleven</option>"
				+ "<option leafFlag=\"1\" value=\"3\">|.....|--three</option>"
				+ "</select>", l_oView.displayView());
	}

	@Test
	void treeTestShowsEveryNodeItBuilds() {
		PrintStream l_oSaved = System.out;
		ByteArrayOutputStream l_oOut = new ByteArrayOutputStream();
		// System.out is swapped for a buffer and restored in finally, so a throwing main cannot
		// leave it redirected.
		System.setOut(new PrintStream(l_oOut));
		try {
			TreeTest.main(new String[0]);
		} finally {
			System.setOut(l_oSaved);
		}
		assertTrue(l_oOut.toString().contains("<option leafFlag=\"1\" value=\"2\">|.....|--ddddddddddd</option>"));
	}

	@Test
	void treeWithTwoRootsOrAnOrphanIsInvalid() {
		TreeHelper l_oTwoRoots = new TreeHelper();
		l_oTwoRoots.addTreeNode(node(-1, 0, "a"));
		// Both parents are missing from the list, so the count of roots is 2.
		l_oTwoRoots.addTreeNode(node(-1, 5, "b"));
		assertFalse(l_oTwoRoots.isValidTree());

		TreeHelper l_oOrphan = new TreeHelper();
		l_oOrphan.addTreeNode(node(-1, 0, "root"));
		l_oOrphan.addTreeNode(node(0, 1, "child"));
		// Parent 7 matches no node, so the orphan counts as a second root and the check fails at
		// the root count.
		l_oOrphan.addTreeNode(node(7, 2, "orphan"));
		assertFalse(l_oOrphan.isValidTree());
	}
}
