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

                // From STOP, switch to START and start the ticks. The first tick comes after 1000
                // ms, then one every 100 ms. Values 0 to 100 reach the view; 101 ends the stream
                // without being sent. That gives 101 steps over about 11 seconds.
                if (currStatus == DownloadView.STATUS_STOP) {
                    dv_test.setStatus(DownloadView.STATUS_START);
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
                                    dv_test.setPorgress(aLong.intValue());
                                }
                            });

                } else if (currStatus == DownloadView.STATUS_START) {
                    // From START, stop the timer if it is still running and go back to STOP.
                    // Progress already shown is not reset.
                    if (subscribe != null && !subscribe.isDisposed()) subscribe.dispose();
                    dv_test.setStatus(DownloadView.STATUS_STOP);
                } else if (currStatus == DownloadView.STATUS_WAIT) {
                    // WAIT goes straight to STOP without starting a timer.
                    dv_test.setStatus(DownloadView.STATUS_STOP);
                }
            }
        });

    }
}
