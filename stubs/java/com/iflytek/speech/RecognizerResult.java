/* Stand-in for the iFlytek MSC RecognizerResult (not the real SDK): one piece of recognised text. */
package com.iflytek.speech;

public class RecognizerResult {
	public String text;
}
