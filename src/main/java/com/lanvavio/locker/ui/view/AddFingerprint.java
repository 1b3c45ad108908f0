/*
 * An empty public class in the view package, with no fields or methods.
 */
package com.lanvavio.locker.ui.view;

public class AddFingerprint {

}
