package com.wg.wagua.domain;

import java.util.List;

/**
 * One page of MessageInfo notices plus paging counters; list is null until assigned.
 */
public class MessageListResponse {
	public int pageNumber;
	public int pageSize;
	public int totalPage;
	public int totalRow;

	public List<MessageInfo> list;
}
