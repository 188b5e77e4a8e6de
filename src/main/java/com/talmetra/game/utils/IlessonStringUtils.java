package com.talmetra.game.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Some method that handle the string means
 * 
 */
public class IlessonStringUtils 
{	
	/**
	 * Some method that remove the useless blank from a string
	 * 
	 * @param	baseStr the string that you want to remove the blank 
	 * @return String[] the String array that remove the blanks
	 */
	public static String[] removeBlank(String baseStr)
	{
		// Splitting on single spaces leaves empty strings between repeated spaces, and the loop
		// drops them. For example, " a  b" gives ["a","b"]. Only spaces separate words, not tabs.
		String[] _baseArray = baseStr.split(" ");				
		List<String> _resultList = new ArrayList<String>();
		
		for(String str : _baseArray)
		{			
			if(str == null || str.length() == 0)
			{
			} else {
				_resultList.add(str);
			}	
		}	
		
		 String[] _temp =  _resultList.toArray(new String[0]);
		 
		return _temp;
	}
	
}
