/*
 * An empty class with no fields or methods, so it holds no state and has no behavior.
 */
package com.cydenex.FGroup.Adapter;

public class UserAnimalAdapter{
}
