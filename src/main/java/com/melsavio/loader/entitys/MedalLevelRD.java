/*
 * Result of a medal level check: a level-up flag and a list of MedalLevelUpItem entries.
 */
package com.melsavio.loader.entitys;

import java.util.List;

public class MedalLevelRD
{
	private boolean isLevelUp;
	private List<MedalLevelUpItem> medalLevelUps;

	/**
	 * Getter named getIsLevelUp over a boolean field; it returns false, and the list stays null,
	 * until set.
	 */
	public boolean getIsLevelUp()
	{
		return isLevelUp;
	}

	public List<MedalLevelUpItem> getMedalLevelUps()
	{
		return medalLevelUps;
	}

	public void setIsLevelUp(boolean isLevelUp)
	{
		this.isLevelUp = isLevelUp;
	}

	public void setMedalLevelUps(List<MedalLevelUpItem> medalLevelUps)
	{
		this.medalLevelUps = medalLevelUps;
	}

}
