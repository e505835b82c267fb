/*
 * Renders a TreeNode tree as an HTML select element whose option labels are indented with text
 * markers. One option is marked selected by its id, and each option carries a leafFlag attribute.
 * displayView wraps the recursive output of getChildView in select tags. When locationFlag is set,
 * it also appends a text box and a script that selects the first option whose text matches what
 * the user types. The name, checked id, tree and flag come from the constructor or setters before
 * rendering.
 */
package com.norronix.tree;

import java.util.Iterator;

public class SelectTreeView implements Cloneable {
	/**
	 * Repeated once for each level above the current depth to build the indent in front of a
	 * label.
	 */
	private String lineTxt = "|.....";
	/*"|--"*/
	private String branchTxt = "|--";
	
	private String selectName = "selectName";
	
	/***
	 * 是否在select下面动态加入输入框用于用户定位
	 */
	private boolean locationFlag = true;
	
	public String getSelectName()
	{
		return selectName;
	}
	
	private TreeNode treeNode = null;
	
	/**
	 * The option whose node id equals this value gets the selected attribute; the default of 0
	 * selects the node with id 0.
	 */
	private int checkedId = 0;

	public int getCheckedId()
	{
		return checkedId;
	}
	
	public SelectTreeView(){
		
	}
	
	
	public SelectTreeView(TreeNode treeNode){
		this.treeNode = treeNode;
	}
	
	/**
	 * The select name is escaped for a JavaScript string. locateOption takes the first element
	 * with that name and passes the typed text to match, so the text is treated as a regular
	 * expression.
	 */
	private String getJsCode(){
		return new StringBuilder()
			.append("&nbsp;&nbsp;快速定位：<input type=\"text\" style=\"OVERFLOW-Y: visible; OVERFLOW-X: visible; width:40px;\" onKeyUp=\"locateOption(this.value)\" >")
			.append("<script>function locateOption(value){")
			.append("var stvCtl=document.getElementsByName(\"").append(escapeJs(this.selectName)).append("\")[0];")
			.append("for(var i=0;i<stvCtl.length;i++)")
			.append("{")
			.append("if(stvCtl.options[i].text.match(value)!=null)")
			.append("{")
			.append("stvCtl.options[i].selected=true;")
			.append("break;")
			.append("}")
			.append("}")
			.append("}")
			.append("</script>")
			.toString();
	}
	
	/**
	 * Returns an empty string when no tree was given, with no select and no script.
	 */
	public String displayView(){
		if (treeNode!=null){
			return displayView(treeNode);
		}
		
		return "";
	}
	
	public void setCheckedId(int checkedId)
	{
		this.checkedId = checkedId;
	}
	
	public void setSelectName(String selectName)
	{
		this.selectName = selectName;
	}
	
	
	private String getSelectView(){
		return new StringBuilder().append("<select name=\"")
			.append(escapeHtml(this.selectName))
			.append("\">")
			.toString();
	}
	
	
	/**
	 * Renders the tree passed in rather than the field, starting at depth 1 so the root has no
	 * indent before its branch marker.
	 */
	public String displayView(TreeNode treeNode){
		String childView = getChildView(treeNode,1);
		
		String wholeView = new StringBuilder()
		.append(getSelectView())
		.append(childView)
		.append("</select>")
		.toString();
		
		if (isLocationFlag())
			wholeView += getJsCode();
		
		return wholeView;
	}
	
	/**
	 * Emits the node's own option and then its children in list order. Leaf children are written
	 * inline, and non-leaf children recurse one level deeper. At depth 1 the node label starts
	 * with "|--" and its leaf children with "|.....|--". A non-leaf child is rendered at depth 2,
	 * so it gets that same "|.....|--" prefix.
	 */
	public String getChildView(TreeNode treeNode,int depth)
	{
		//当前深度之前的连接部分每层都含有"|....."
		String frontLineView = "";
		// Adds depth-1 copies of the line marker; depth 3 gives "|.....|.....".
		for (int i=0;i<depth-1;i++)
		{
			frontLineView +=lineTxt;
		}
		
		//当前节点的前导字符串"|--"
		String selfFrontView = frontLineView+branchTxt;
		
		//子节点的前导字符串"|.....|--"
		String childFrontLineView = frontLineView+lineTxt+branchTxt;
		
		String optionItem = "";
		
		//对叶子节点做标记，便于前端过滤；默认非叶子节点，此时不要过滤
		String leafFlag = " leafFlag=\"0\"";
		
		// The node's own flag is computed here; leaf children in the loop below hard-code
		// leafFlag="1".
		if (treeNode.isLeaf())
		{
			leafFlag = " leafFlag=\"1\"";
		}
		
		// Both branches build the same option, except that the selected attribute is added when
		// the id matches.
		if (treeNode.getSelfId()==this.checkedId)
		{
			optionItem = new StringBuilder().append("<option  value=\"")
			.append(treeNode.getSelfId())
			.append("\"")
			.append(leafFlag)
			.append(" selected>")
			.append(escapeHtml(selfFrontView + treeNode.getNodeName()))
			.append("</option>")
			.toString();
		}
		else
		{
			optionItem = new StringBuilder().append("<option value=\"")
			.append(treeNode.getSelfId())
			.append("\"")
			.append(leafFlag)
			.append(">")
			.append(escapeHtml(selfFrontView + treeNode.getNodeName()))
			.append("</option>")
			.toString();
			
		}
		
		TreeNode tmpNode = null;
		Iterator it = treeNode.getChildList().iterator();
		while (it.hasNext())
		{
			tmpNode = (TreeNode)it.next(); 
			
			if (tmpNode.isLeaf())
			{
				if (tmpNode.getSelfId() == this.checkedId)
				{
					optionItem += new StringBuilder().append("<option leafFlag=\"1\" value=\"")
							 .append(tmpNode.getSelfId())
							 .append("\"")
							 .append(" selected>")
							 .append(escapeHtml(childFrontLineView + tmpNode.getNodeName()))
							 .append("</option>")
							 .toString();
				}
				else
				{
					optionItem += new StringBuilder().append("<option leafFlag=\"1\" value=\"")
							.append(tmpNode.getSelfId())
							.append("\">")
							.append(escapeHtml(childFrontLineView + tmpNode.getNodeName()))
							.append("</option>")
							.toString();
				}
			}
			else
			{
				// The recursive call writes the child's own option, so nothing is appended for it
				// here.
				optionItem += getChildView(tmpNode,depth+1);
			}
			
		}
		
		return optionItem;

	}
	
	public TreeNode getTreeNode() {
		return treeNode;
	}

	public void setTreeNode(TreeNode treeNode) {
		this.treeNode = treeNode;	
	}
	
	@Override
	public SelectTreeView clone(){
		SelectTreeView o = null;
		
		try
		{
			o = (SelectTreeView) super.clone();
		}
		catch(CloneNotSupportedException e)
		{
			e.printStackTrace();
		}
		
		o.branchTxt = this.branchTxt;
		o.checkedId = this.checkedId;
		o.lineTxt = this.lineTxt;
		o.treeNode = this.treeNode;
		o.selectName = this.selectName;
		
		return o;
	}

	public boolean isLocationFlag() {
		return locationFlag;
	}

	public void setLocationFlag(boolean locationFlag) {
		this.locationFlag = locationFlag;
	}
	
	/**
	 * Replaces the five HTML-special characters with entities, so "a<b" becomes "a&lt;b". A null
	 * value becomes the text "null" through String.valueOf.
	 */
	private static String escapeHtml(String value) {
		String str = String.valueOf(value);
		StringBuilder sb = new StringBuilder(str.length());
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
	private static String escapeJs(String value) {
		String str = String.valueOf(value);
		StringBuilder sb = new StringBuilder(str.length());
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			if (c < 0x20 || c == '\\' || c == '"' || c == '\'' || c == '<' || c == '>'
					|| c == '&' || c == '/' || c == '\u2028' || c == '\u2029') {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
	

}
