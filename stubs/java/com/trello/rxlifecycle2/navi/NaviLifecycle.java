// Stand-in for rxlifecycle-navi's NaviLifecycle (com.trello.rxlifecycle2:rxlifecycle-navi, not served):
// a LifecycleProvider over a Navi activity or fragment, its lifecycle events mapped to ActivityEvent
// or FragmentEvent.
package com.trello.rxlifecycle2.navi;

import com.trello.navi2.Event;
import com.trello.navi2.Listener;
import com.trello.navi2.NaviComponent;
import com.trello.rxlifecycle2.LifecycleProvider;
import com.trello.rxlifecycle2.LifecycleTransformer;
import com.trello.rxlifecycle2.RxLifecycle;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.trello.rxlifecycle2.android.FragmentEvent;
import com.trello.rxlifecycle2.android.RxLifecycleAndroid;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

public final class NaviLifecycle {

    private NaviLifecycle() {
    }

    public static LifecycleProvider<ActivityEvent> createActivityLifecycleProvider(NaviComponent activity) {
        final BehaviorSubject<ActivityEvent> events = BehaviorSubject.create();
        // The stub registers without checking the component first; the library throws
        // IllegalArgumentException when the component does not handle every activity event it
        // maps. In the stub, events the component never emits never reach the subject.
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
        return provider(events, RxLifecycleAndroid.<Object>bindActivity(events));
    }

    public static LifecycleProvider<FragmentEvent> createFragmentLifecycleProvider(NaviComponent fragment) {
        final BehaviorSubject<FragmentEvent> events = BehaviorSubject.create();
        // Like the activity provider, this skips the library's check that the component handles
        // all the fragment events before it listens.
        fragment.addListener(Event.ALL, new Listener<Event.Type>() {
            @Override
            public void call(Event.Type type) {
                switch (type) {
                    case ATTACH:
                        events.onNext(FragmentEvent.ATTACH);
                        break;
                    case CREATE:
                        events.onNext(FragmentEvent.CREATE);
                        break;
                    case CREATE_VIEW:
                        events.onNext(FragmentEvent.CREATE_VIEW);
                        break;
                    case START:
                        events.onNext(FragmentEvent.START);
                        break;
                    case RESUME:
                        events.onNext(FragmentEvent.RESUME);
                        break;
                    case PAUSE:
                        events.onNext(FragmentEvent.PAUSE);
                        break;
                    case STOP:
                        events.onNext(FragmentEvent.STOP);
                        break;
                    case DESTROY_VIEW:
                        events.onNext(FragmentEvent.DESTROY_VIEW);
                        break;
                    case DESTROY:
                        events.onNext(FragmentEvent.DESTROY);
                        break;
                    case DETACH:
                        events.onNext(FragmentEvent.DETACH);
                        break;
                    default:
                        break;
                }
            }
        });
        return provider(events, RxLifecycleAndroid.<Object>bindFragment(events));
    }

    private static <E> LifecycleProvider<E> provider(final BehaviorSubject<E> events,
                                                     final LifecycleTransformer<Object> untilMatchingEnd) {
        return new LifecycleProvider<E>() {
            @Override
            public Observable<E> lifecycle() {
                return events.hide();
            }

            @Override
            public <T> LifecycleTransformer<T> bindUntilEvent(E event) {
                return RxLifecycle.bindUntilEvent(events, event);
            }

            @Override
            @SuppressWarnings("unchecked")
            public <T> LifecycleTransformer<T> bindToLifecycle() {
                return (LifecycleTransformer<T>) (LifecycleTransformer<?>) untilMatchingEnd;
            }
        };
    }
}
