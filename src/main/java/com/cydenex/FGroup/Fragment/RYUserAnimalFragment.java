/*
 * Declares an empty class with no fields, methods or declared superclass.
 */
package com.cydenex.FGroup.Fragment;

public class RYUserAnimalFragment {}
