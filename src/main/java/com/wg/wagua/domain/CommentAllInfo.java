/*
 * One page of CommentListInfo entries plus paging numbers and totals.
 */
package com.wg.wagua.domain;

import java.util.List;

public class CommentAllInfo {
	public int pageNumber;
	public int pageSize;
	public int totalPage;
	public int totalRow;

	public List<CommentListInfo> list;
}
