/*
 * One invited friend entry: a nickname and the invitation time, both kept as plain strings with no
 * parsing or formatting.
 */
package com.melsavio.loader.entitys;

public class InvitedFriendItem
{
	private String nickname;
	private String invited_time;

	public String getNickname()
	{
		return nickname;
	}

	public String getInvited_time()
	{
		return invited_time;
	}

	public void setNickname(String nickname)
	{
		this.nickname = nickname;
	}

	public void setInvited_time(String invited_time)
	{
		this.invited_time = invited_time;
	}

}
