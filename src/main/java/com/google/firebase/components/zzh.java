/*
 * Delivers each published event to every handler subscribed to that event's exact type, running
 * each handler on the executor it registered with. Until zza() is first called, published events
 * are only queued. zza() then replays that queue, and after that, publish dispatches at once.
 * subscribe, unsubscribe and the handler lookup share one lock. Dispatch iterates the concurrent
 * per-type map outside that lock.
 */
package com.google.firebase.components;

import com.google.android.gms.common.internal.Preconditions;
import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;
import com.google.firebase.events.Publisher;
import com.google.firebase.events.Subscriber;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

class zzh implements Publisher, Subscriber {
  /**
   * Each event type maps to its handlers and their executors. The inner maps are ConcurrentHashMap
   * so publish can iterate them outside the lock while subscribe or unsubscribe change them. The
   * outer HashMap is only touched inside synchronized methods.
   */
  private final Map<Class<?>, ConcurrentHashMap<EventHandler<Object>, Executor>> zza =
      new HashMap<>();
  // Events published before zza() runs are queued here; null once they have been delivered.
  private Queue<Event<?>> zzb = new ArrayDeque<>();
  /**
   * Executor used by the two-argument subscribe.
   */
  private final Executor zzc;

  zzh(Executor defaultExecutor) {
    this.zzc = defaultExecutor;
  }

  @Override
  public void publish(Event<?> event) {
    Preconditions.checkNotNull(event);
    // The null check and the enqueue share the lock with zza(), so an event cannot be added after
    // the queue has been taken for replay.
    synchronized (this) {
      if (zzb != null) {
        zzb.add(event);
        return;
      }
    }
    // Lookup uses the exact Class key, so a handler subscribed to a supertype of the event's type
    // is not found here.
    for (Map.Entry<EventHandler<Object>, Executor> entry : zza(event)) {
      entry.getValue().execute(() -> entry.getKey().handle((Event<Object>) event));
    }
  }

  private synchronized Set<Map.Entry<EventHandler<Object>, Executor>> zza(
      Event<?> event) {
    Map<EventHandler<Object>, Executor> handlers = zza.get(event.getType());
    if (handlers == null) {
      return Collections.emptySet();
    }
    return handlers.entrySet();
  }

  @Override
  public synchronized <T> void subscribe(
      Class<T> type, Executor executor, EventHandler<? super T> handler) {
    Preconditions.checkNotNull(type);
    Preconditions.checkNotNull(handler);
    Preconditions.checkNotNull(executor);
    if (!zza.containsKey(type)) {
      zza.put(type, new ConcurrentHashMap<>());
    }
    // Subscribing the same handler again for a type replaces its executor rather than adding a
    // second entry.
    zza.get(type).put((EventHandler<Object>) handler, executor);
  }

  @Override
  public <T> void subscribe(Class<T> type, EventHandler<? super T> handler) {
    subscribe(type, zzc, handler);
  }

  @Override
  public synchronized <T> void unsubscribe(Class<T> type, EventHandler<? super T> handler) {
    Preconditions.checkNotNull(type);
    Preconditions.checkNotNull(handler);
    if (!zza.containsKey(type)) {
      return;
    }
    Map<EventHandler<Object>, Executor> handlers = zza.get(type);
    handlers.remove(handler);
    // Removing the empty inner map keeps the type absent, so later lookups return the empty set.
    if (handlers.isEmpty()) {
      zza.remove(type);
    }
  }

  final void zza() {
    Queue<Event<?>> waitingPendingEvents;
    synchronized (this) {
      if (zzb == null) {
        return;
      }
      // Swapping in null under the lock makes later publish calls dispatch directly. The queued
      // events are replayed after the lock is released, in the order they were queued. An event
      // published by another thread during the replay may reach handlers before the remaining
      // queued ones.
      waitingPendingEvents = zzb;
      zzb = null;
    }
    for (Event<?> event : waitingPendingEvents) {
      publish(event);
    }
  }
}
