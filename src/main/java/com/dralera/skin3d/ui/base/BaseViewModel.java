/*
 * Empty common parent for screen ViewModels that adds nothing to ViewModel.
 */
package com.dralera.skin3d.ui.base;

import androidx.lifecycle.ViewModel;

public abstract class BaseViewModel extends ViewModel {
}
