package com.belbelor;

public class Wildcard {

	private final String wildcardString;
	private final String wildDirect;
	/**
	 * Count outcomes separately for the substring path and the recursive path. initCnt resets
	 * them.
	 */
	private int dOK,dBAD,wOK,wBAD;


	public void initCnt() { dOK=0; dBAD=0; wOK=0; wBAD=0; }
	public void dispCnt() {
		SDK_util.Log_t("dispCnt",SDK_util.Ass("dOK",dOK)+" / "+SDK_util.Ass("dBAD",dBAD)+" / "+SDK_util.Ass("wOK",wOK)+" / "+SDK_util.Ass("wBAD",wBAD)+" / "+
		  SDK_util.Apo(wildcardString)+" / "+SDK_util.Apo(wildDirect));
	}

	/** Initialize the Wildcard matcher with a wildcard string.
	 * @param wildcardString The wildcard string to match upon.
	 */
	public Wildcard(String wildcardString) {
		this.wildcardString = wildcardString;
		// A pattern enclosed in '*' whose inner part holds no further wildcard becomes a plain
		// substring search. For example, "*abc*" matches "xabcy". Otherwise wildDirect is empty.
		wildDirect = !SDK_util.Inside(wildcardString,"*","*") ? "" :
          (SDK_util.IndexOf(SDK_util.Peel(wildcardString,"*","*"),"*")>=0 ||
            SDK_util.IndexOf(SDK_util.Peel(wildcardString,"*","*"),"?")>=0) ? "" :
          SDK_util.Peel(wildcardString,"*","*");
	}

	/** Determine whether a specified text matches the wildcard pattern specified
	 * in the constructor.
	 * @param text The text on which to check wildcard matches.
	 * @param isCaseSensitive If <code>true</code>, case of letters is significant.
	 * @return <code>true</code> if the text matches this wildcard pattern or <code>false</code> if not.
	 */
	public boolean match(String text, boolean isCaseSensitive) {
		// A null text or null pattern never matches.
		if (text == null || wildcardString == null) return false;
		if (!SDK_util.empty(wildDirect)) { // not only "*"
			String wD=wildDirect;
			// Case-insensitive search lowercases both sides, because IndexOf is compared as given.
			if (!isCaseSensitive) { text=SDK_util.ToLower(text); wD=SDK_util.ToLower(wD); }
			boolean b=SDK_util.IndexOf(text,wD)>=0;
			if (b) dOK++; else dBAD++;
			return b;
		}

		boolean w=recursiveMatch(wildcardString, text, isCaseSensitive);
		if (w) wOK++; else wBAD++;
		return w;
	}

	/* Recursive utility function matches a text to a wildcard pattern. */
	private boolean recursiveMatch(String pattern, String text, boolean isCaseSensitive) {
		while (true) {
			// If we reach at the end of both strings, we're done.
			if (pattern.length() == 0) return text.length() == 0;
			// Check for a "*" as the next pattern character.
			// It matches any substring (including the null string).
			// If it's the last pattern character, it matches everything from its position onwards.
			char nextPatternChar = pattern.charAt(0);
			if (nextPatternChar == '*') {
				// Try to match at each possible starting point.
				String nextPattern = pattern.substring(1);
				// Tries the rest of the pattern at every suffix of the text, including the empty
				// one, so '*' can match nothing.
				while (!recursiveMatch(nextPattern, text, isCaseSensitive)) {
					// Drop the first letter of the text, so we look at a later position.
					if (text.length() == 0) return false;
					text = text.substring(1);
				}
				return true;
			}
			// Make sure we have another character to match.
			if (nextPatternChar == '?') {
				// '?' consumes exactly one character and fails on an empty text.
				if (text.length() == 0) return false;
			} else { // Non-wildcard characters must match exactly.
				if (text.length() == 0) return false;
				if (isCaseSensitive) { if (nextPatternChar != text.charAt(0)) return false; }
				else { if (Character.toLowerCase(nextPatternChar) != Character.toLowerCase(text.charAt(0))) return false;	}
			}
			pattern = pattern.substring(1);
			text = text.substring(1);
		}
	}


} // class Wildcard
