/*
 * Plain holder for one medal level row with its coin range and reward text. Nothing here checks
 * that min_coin is at most max_coin or maps a coin total to a level, so any caller picking a level
 * must compare against both bounds itself.
 */
package com.melsavio.loader.entitys;

public class MedalLevelUpItem
{
	private int level;/* 等级数 */

	private int min_coin;/* 最小金币数 */

	private int max_coin;/* 最大金币数 */

	private String prize;/* 奖励 */

	private String liberty;/* 称号 */

	public int getLevel()
	{
		return level;
	}

	public int getMin_coin()
	{
		return min_coin;
	}

	public int getMax_coin()
	{
		return max_coin;
	}

	public String getPrize()
	{
		return prize;
	}

	public String getLiberty()
	{
		return liberty;
	}

	public void setLevel(int level)
	{
		this.level = level;
	}

	public void setMin_coin(int min_coin)
	{
		this.min_coin = min_coin;
	}

	public void setMax_coin(int max_coin)
	{
		this.max_coin = max_coin;
	}

	public void setPrize(String prize)
	{
		this.prize = prize;
	}

	public void setLiberty(String liberty)
	{
		this.liberty = liberty;
	}

}
