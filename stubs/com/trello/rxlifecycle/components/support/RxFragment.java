// Stand-in for rxlifecycle-components' RxFragment, whose served versions extend the old support
// library: the same base over AndroidX's Fragment. It records the lifecycle events and hands
// bindToLifecycle on to the served rxlifecycle core, which ends a stream at the event that
// matches the one it was bound in (bound in onCreateView: ends in onDestroyView).
package com.trello.rxlifecycle.components.support;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.trello.rxlifecycle.LifecycleTransformer;
import com.trello.rxlifecycle.OutsideLifecycleException;
import com.trello.rxlifecycle.RxLifecycle;

import rx.subjects.BehaviorSubject;

/**
 * Feeds each lifecycle callback into a BehaviorSubject: after super on the way up, before super on
 * the way down, so bound streams end before teardown runs. Unlike the library, the events are a
 * private enum, and no lifecycle() or bindUntilEvent is offered.
 */
public abstract class RxFragment extends Fragment {
    private enum Event { ATTACH, CREATE, CREATE_VIEW, START, RESUME, PAUSE, STOP, DESTROY_VIEW, DESTROY, DETACH }

    private final BehaviorSubject<Event> lifecycleSubject = BehaviorSubject.create();

    public final <T> LifecycleTransformer<T> bindToLifecycle() {
        return RxLifecycle.bind(lifecycleSubject, event -> {
            switch (event) {
                case ATTACH: return Event.DETACH;
                case CREATE: return Event.DESTROY;
                case CREATE_VIEW: return Event.DESTROY_VIEW;
                case START: return Event.STOP;
                case RESUME: return Event.PAUSE;
                case PAUSE: return Event.STOP;
                case STOP: return Event.DESTROY_VIEW;
                case DESTROY_VIEW: return Event.DESTROY;
                case DESTROY: return Event.DETACH;
                default: throw new OutsideLifecycleException("Cannot bind to Fragment lifecycle when outside of it.");
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        lifecycleSubject.onNext(Event.ATTACH);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lifecycleSubject.onNext(Event.CREATE);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        lifecycleSubject.onNext(Event.CREATE_VIEW);
    }

    @Override
    public void onStart() {
        super.onStart();
        lifecycleSubject.onNext(Event.START);
    }

    @Override
    public void onResume() {
        super.onResume();
        lifecycleSubject.onNext(Event.RESUME);
    }

    @Override
    public void onPause() {
        lifecycleSubject.onNext(Event.PAUSE);
        super.onPause();
    }

    @Override
    public void onStop() {
        lifecycleSubject.onNext(Event.STOP);
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        lifecycleSubject.onNext(Event.DESTROY_VIEW);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        lifecycleSubject.onNext(Event.DESTROY);
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        lifecycleSubject.onNext(Event.DETACH);
        super.onDetach();
    }
}
