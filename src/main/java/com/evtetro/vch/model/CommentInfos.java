/*
 * Pairs an err code with a linked list of CommentInfo records.
 */
package com.evtetro.vch.model;

import java.util.LinkedList;

public class CommentInfos {
	
	public int err;
	public LinkedList<CommentInfo> list;

}
