// Stand-in for rxlifecycle-navi's NaviLifecycle (com.trello.rxlifecycle2:rxlifecycle-navi, not served):
// a LifecycleProvider over a Navi activity, its lifecycle events mapped to ActivityEvent.
package com.trello.rxlifecycle2.navi;

import com.trello.navi2.Event;
import com.trello.navi2.Listener;
import com.trello.navi2.NaviComponent;
import com.trello.rxlifecycle2.LifecycleProvider;
import com.trello.rxlifecycle2.LifecycleTransformer;
import com.trello.rxlifecycle2.RxLifecycle;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.trello.rxlifecycle2.android.RxLifecycleAndroid;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

public final class NaviLifecycle {

    private NaviLifecycle() {
    }

    public static LifecycleProvider<ActivityEvent> createActivityLifecycleProvider(NaviComponent activity) {
        final BehaviorSubject<ActivityEvent> events = BehaviorSubject.create();
        activity.addListener(Event.ALL, new Listener<Event.Type>() {
            @Override
            public void call(Event.Type type) {
                switch (type) {
                    case CREATE:
                        events.onNext(ActivityEvent.CREATE);
                        break;
                    case START:
                        events.onNext(ActivityEvent.START);
                        break;
                    case RESUME:
                        events.onNext(ActivityEvent.RESUME);
                        break;
                    case PAUSE:
                        events.onNext(ActivityEvent.PAUSE);
                        break;
                    case STOP:
                        events.onNext(ActivityEvent.STOP);
                        break;
                    case DESTROY:
                        events.onNext(ActivityEvent.DESTROY);
                        break;
                    default:
                        break;
                }
            }
        });
        return new LifecycleProvider<ActivityEvent>() {
            @Override
            public Observable<ActivityEvent> lifecycle() {
                return events.hide();
            }

            @Override
            public <T> LifecycleTransformer<T> bindUntilEvent(ActivityEvent event) {
                return RxLifecycle.bindUntilEvent(events, event);
            }

            @Override
            public <T> LifecycleTransformer<T> bindToLifecycle() {
                return RxLifecycleAndroid.bindActivity(events);
            }
        };
    }
}
