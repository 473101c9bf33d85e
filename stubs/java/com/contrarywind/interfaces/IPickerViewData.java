/*
 * Stand-in for the Android-PickerView library, which no registry here serves: an item that
 * gives the text the option picker shows for it.
 */
package com.contrarywind.interfaces;

public interface IPickerViewData {
    String getPickerViewText();
}
