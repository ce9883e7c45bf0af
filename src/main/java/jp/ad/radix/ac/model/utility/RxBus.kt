/*
 * Shared event bus: publish feeds one PublishSubject, and listen filters it by class, delivering
 * only events sent after subscribing.
 */
package jp.ad.radix.ac.model.utility

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

object RxBus {

    private val publisher = PublishSubject.create<Any>()

    fun publish(event:Any) {
        publisher.onNext(event)
    }

    fun <T> listen(eventType:Class<T>):Observable<T> = publisher.ofType(eventType)
}
