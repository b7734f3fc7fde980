/* Stand-in for the iFlytek MSC SpeechError (not the real SDK): the stand-ins always end without error (null). */
package com.iflytek.speech;

public class SpeechError {
}
