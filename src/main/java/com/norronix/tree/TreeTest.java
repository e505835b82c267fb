/*
 * Builds a small tree by hand, with a root of id 0, children 1 to 4 and grandchild 11 under node
 * 1. It feeds the nodes to a TreeHelper, asks it to generate and check the tree, and then
 * prints the select view of its root.
 */
package com.norronix.tree;

public class TreeTest
{

	public static void main(String[] args) 
	{
		TreeNode treeNode0 = new TreeNode();
		// Parent id -1 matches no self id used here, unlike the other nodes, whose parent ids name
		// node 0 or node 1.
		treeNode0.setParentId(-1);
		treeNode0.setSelfId(0);
		treeNode0.setNodeName("first");
				
		TreeNode treeNode1 = new TreeNode();
		treeNode1.setParentId(0);
		treeNode1.setSelfId(1);
		treeNode1.setNodeName("11111111111");
		
		TreeNode treeNode11 = new TreeNode();
		treeNode11.setParentId(1);
		treeNode11.setSelfId(11);
		treeNode11.setNodeName("你幅度撒伙夫大撒");
		
		TreeNode treeNode2 = new TreeNode();
		treeNode2.setParentId(0);
		treeNode2.setSelfId(2);
		treeNode2.setNodeName("ddddddddddd");
		
		TreeNode treeNode3 = new TreeNode();
		treeNode3.setParentId(0);
		treeNode3.setSelfId(3);
		treeNode3.setNodeName("ddd3333333d");
		
		TreeNode treeNode4 = new TreeNode();
		treeNode4.setParentId(0);
		treeNode4.setSelfId(4);
		treeNode4.setNodeName("ddd4444444dddddddd");
		
		
		TreeHelper treeHelper = new TreeHelper();
		
		// Every node is added before generateTree is called; node 11 refers to node 1 through its
		// parent id 1.
		treeHelper.addTreeNode(treeNode0);
		treeHelper.addTreeNode(treeNode1);
		treeHelper.addTreeNode(treeNode11);
		treeHelper.addTreeNode(treeNode2);
		treeHelper.addTreeNode(treeNode3);
		treeHelper.addTreeNode(treeNode4);
		TreeNode rootNode = treeHelper.generateTree();
				
		treeHelper.isValidTree();
		
		System.out.println(new SelectTreeView(rootNode).displayView());
	}

}
