// Stand-in for com.gyf.barlibrary.ImmersionBar (status-bar library): the app only declares a
// field of this type and never uses it.
package com.gyf.barlibrary;

public class ImmersionBar {
}
