// Stand-in for rxbinding-support-v4's RxSwipeRefreshLayout, whose served versions take the old
// support library's SwipeRefreshLayout: the same binding over AndroidX's. Each pull to refresh
// emits once; unsubscribing removes the listener.
package com.jakewharton.rxbinding.support.v4.widget;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import rx.Observable;
import rx.android.MainThreadSubscription;

public final class RxSwipeRefreshLayout {
    public static Observable<Void> refreshes(SwipeRefreshLayout view) {
        return Observable.create(subscriber -> {
            MainThreadSubscription.verifyMainThread();
            view.setOnRefreshListener(() -> {
                if (!subscriber.isUnsubscribed()) {
                    subscriber.onNext(null);
                }
            });
            subscriber.add(new MainThreadSubscription() {
                @Override
                protected void onUnsubscribe() {
                    view.setOnRefreshListener(null);
                }
            });
        });
    }

    private RxSwipeRefreshLayout() {
    }
}
