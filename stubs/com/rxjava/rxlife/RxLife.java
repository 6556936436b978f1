// Stand-in for the RxLife library (com.rxjava.rxlife): binds an RxJava stream to a LifecycleOwner,
// delivering its items on Android's main thread and disposing it when the owner is destroyed.
package com.rxjava.rxlife;

import androidx.lifecycle.LifecycleOwner;

import io.reactivex.rxjava3.core.ObservableConverter;

public final class RxLife {

    /** For observable.to(RxLife.toMain(owner)). */
    public static <T> ObservableConverter<T, ObservableLife<T>> toMain(LifecycleOwner owner) {
        return upstream -> new ObservableLife<>(upstream, owner);
    }
}
