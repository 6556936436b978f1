package com.dralera.skin3d.ui.activity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.blankj.utilcode.util.ClickUtils;
import com.blankj.utilcode.util.LogUtils;
import com.dralera.skin3d.R;
import com.dralera.skin3d.ui.widget.DownloadView;
import com.rxjava.rxlife.RxLife;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Predicate;

import java.util.concurrent.TimeUnit;

/**
 * Cycles a DownloadView through its states on each tap, with a timer that fakes progress.
 */
public class Test3dActivity extends AppCompatActivity {

    /**
     * Holds the running progress timer so that a later tap can stop it.
     */
    Disposable subscribe;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test3d);

        DownloadView dv_test = findViewById(R.id.dv_test);
        dv_test.setOnClickListener(new ClickUtils.OnDebouncingClickListener() {
            @Override
            public void onDebouncingClick(View v) {
                int currStatus = dv_test.getCurrStatus();

                // From status 3, switch to 2 and start the ticks. The first tick comes after 1000
                // ms, then one every 100 ms. Values 0 to 100 reach the view; 101 ends the stream
                // without being sent. That gives 101 steps over about 11 seconds.
                if (currStatus == 3) {
                    dv_test.setStatus(2);
                    subscribe = Observable.interval(1000, 100, TimeUnit.MILLISECONDS)
                            .takeWhile(new Predicate<Long>() {
                                @Override
                                public boolean test(Long aLong) throws Throwable {

                                    LogUtils.e("testtesttest" + aLong);

                                    return aLong != 101;
                                }
                            })
                            .to(RxLife.toMain(Test3dActivity.this))
                            .subscribe(new Consumer<Long>() {
                                @Override
                                public void accept(Long aLong) throws Throwable {
                                    int port = aLong.intValue();
                                    dv_test.setPorgress(port);
                                }
                            });

                } else if (currStatus == 2) {
                    // From status 2, stop the timer if it is still running and go back to 3.
                    // Progress already shown is not reset.
                    if (subscribe != null && !subscribe.isDisposed()) subscribe.dispose();
                    dv_test.setStatus(3);
                } else if (currStatus == 1) {
                    // Status 1 goes straight to 3 without starting a timer.
                    dv_test.setStatus(3);
                }
            }
        });

    }
}
