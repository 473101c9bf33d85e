/*
 * Placeholder class with no members or behaviour.
 */
package com.cydenex.FGroup.Activity;

public class RYUserAnimalListActivity
{
}
