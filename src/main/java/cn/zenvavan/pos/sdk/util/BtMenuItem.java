/*
 * Node of a menu tree: each item holds a node number, a boolean type, display text and an optional
 * list of child items of the same type. The fields have package access and default to empty
 * strings, false and a null child list.
 */
package cn.zenvavan.pos.sdk.util;

import java.util.List;

public class BtMenuItem {
	public BtMenuItem(){
		
	}
	public BtMenuItem(String NodeNo,boolean type,String  disptext,List<BtMenuItem> lists)
	{
		this.NodeNo = NodeNo;
		this.type = type;
		this.disptext = disptext;
		this.lists = lists;
	}
	
	/**
	 * Returns the stored list itself, so changes made through it affect this node.
	 */
	public List<BtMenuItem> getLists() {
		return lists;
	}
	public void setLists(List<BtMenuItem> lists) {
		this.lists = lists;
	}
	public String getNodeNo() {
		return NodeNo;
	}
	public void setNodeNo(String nodeNo) {
		NodeNo = nodeNo;
	}

	public String getDisptext() {
		return disptext;
	}
	public void setDisptext(String disptext) {
		this.disptext = disptext;
	}
	public boolean getType() {
		return type;
	}
	public void setType(boolean type) {
		this.type = type;
	}
	String  NodeNo= "";
	boolean type=false;
	String  disptext= "";
	/**
	 * Null here means the node has no children.
	 */
	List<BtMenuItem> lists = null;
}
