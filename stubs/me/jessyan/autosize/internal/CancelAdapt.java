// Stand-in for AndroidAutoSize's CancelAdapt (me.jessyan.autosize.internal): a marker interface
// with which a screen opts out of AutoSize's density scaling.
package me.jessyan.autosize.internal;

public interface CancelAdapt {
}
