/*
 * Wraps the list of invited friends; the accessors read and write the field named list, which
 * stays null until set.
 */
package com.melsavio.loader.entitys;

import java.util.List;

public class InvitedFriendsRD
{
	private List<InvitedFriendItem> list;

	public List<InvitedFriendItem> getInvitedFriends()
	{
		return list;
	}

	public void setInvitedFriends(List<InvitedFriendItem> list)
	{
		this.list = list;
	}

}
