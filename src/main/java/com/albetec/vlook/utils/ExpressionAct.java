/*
 * Declares an empty class with no members or behaviour.
 */
package com.albetec.vlook.utils;

public class ExpressionAct  {

}
