/*
 * Declares an empty public class that has no fields or methods.
 */
package com.s1243808733.aide;

public class Constants
{
}
