/*
 * Suspend bodies for several coroutine lambdas share this class and choose their behavior by
 * taskType, keeping their captured values in slot1 and slot2. j makes a fresh instance for each
 * invocation from the same captures. l is the state machine that runs it, using label to tell a
 * fresh start from a resume after a suspension. Every branch passes the incoming result to
 * p5.d_2.V before using it. Type 9 differs from the rest: it loops, receiving messages from a
 * channel and handing each one to a consumer until a shared AtomicInteger counter falls to zero.
 */
package Ali.Xanite

import java.util.concurrent.atomic.AtomicInteger

// DataStore, kotlinx.coroutines-Flow and image-loader bodies that the app's build had merged into
// EmulatorLaunchContinuation (types 1 to 9: PreferenceDataStore.updateData's transform, the edit
// lambda, an image request, ChannelFlow collection, DataMigrationInitializer, DataStore's
// transformAndWrite and SimpleActor's consumer loop). Kept verbatim, out of the build; the app
// uses types 0 and 10 only.
class EmulatorLaunchContinuationLibraryTypes {
    /**
     * Type 1 keeps the transform in slot2. slot1 stays empty until j copies the invocation
     * argument into it, and l reads the preferences from there.
     */
    constructor(block: f4.p_2, completion: w3.d_2?) : super(2, completion) {
        taskType = 1
        slot2 = block as y3.h_2
    }

    /**
     * Type 8 keeps the block in slot1 and the source in slot2, the reverse of type 1's layout. j
     * and l read them back from the same places.
     */
    constructor(block: f4.p_2, source: y0.c_2, completion: w3.d_2?) : super(2, completion) {
        taskType = 8
        slot1 = block as y3.h_2
        slot2 = source
    }

    /**
     * j uses this form for types 2, 4 to 7 and 9. The capture goes into slot2, and j afterwards
     * puts the per-call value, when there is one, into slot1.
     */
    constructor(captured: Any?, completion: w3.d_2?, taskType: Int) : super(2, completion) {
        this.taskType = taskType
        slot2 = captured
    }

    /**
     * Each call makes a new instance from the same captures, so one lambda can be invoked many
     * times without the runs sharing label or slots. Types 1, 2 and 4 to 7 copy the argument into
     * slot1, while types 3, 8 and 9 ignore it.
     */
    override fun j(value: Any?, completion: w3.d_2): w3.d_2 {
        when (taskType) {
            1 -> {
                val continuation = EmulatorLaunchContinuation(slot2 as f4.p_2, completion)
                continuation.slot1 = value
                return continuation
            }
            2, 4, 5, 6, 7 -> {
                val continuation = EmulatorLaunchContinuation(slot2, completion, taskType)
                continuation.slot1 = value
                return continuation
            }
            3 -> return EmulatorLaunchContinuation(slot1, slot2, completion, 3)
            8 -> return EmulatorLaunchContinuation(slot1 as f4.p_2, slot2 as y0.c_2, completion)
            9 -> return EmulatorLaunchContinuation(slot2, completion, 9)
        }
    }

    /**
     * Most branches follow one pattern: label 0 sets label and then does the work, label 1 resumes
     * with the callee's result, and any other label throws. A callee's result is compared with
     * suspended by identity and passed up unchanged when they match.
     */
    override fun l(result: Any?): Any? {
        val unit = r3.j.a
        val suspended = x3.a_2.COROUTINE_SUSPENDED
        when (taskType) {
            1 -> {
                val step = label
                val edited: Any?
                if (step != 0) {
                    if (step != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    p5.d_2.V(result)
                    edited = result
                } else {
                    p5.d_2.V(result)
                    val prefs = slot1 as c1.b_2
                    val transform = slot2 as f4.p_2
                    // label is set before the call. If the transform suspends, the resume then
                    // takes the label 1 path instead of running the transform again.
                    label = 1
                    edited = transform.e(prefs, this)
                    if (edited === suspended) {
                        return suspended
                    }
                }
                val mutablePrefs = edited as c1.b_2
                // The flag on the edited value is set once the transform has finished, including
                // after a resume.
                mutablePrefs.b.a.set(true)
                return mutablePrefs
            }
            2 -> {
                val step = label
                var out: Any? = suspended
                if (step != 0) {
                    if (step != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    out = slot1
                    p5.d_2.V(result)
                } else {
                    p5.d_2.V(result)
                    val source = slot1 as c1.b_2
                    // Editable copy of the current preferences, handed to the transform
                    val prefs = c1.b_2(s3.u_2.S(source.a()), false)
                    val transform = slot2 as f4.p_2
                    // The copy is kept in slot1, so the label 1 resume returns the same object.
                    slot1 = prefs
                    label = 1
                    transform.e(prefs, this)
                    if (unit !== suspended) {
                        out = prefs
                    }
                }
                return out
            }
            3 -> {
                val loader = slot1 as c2.i
                val step = label
                val out: Any?
                if (step != 0) {
                    if (step != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    p5.d_2.V(result)
                    out = result
                } else {
                    p5.d_2.V(result)
                    val request = slot2 as m2.j
                    label = 1
                    // The loader, the request and this continuation go to c2.i.a. A value it
                    // returns directly becomes the result of the whole body.
                    out = c2.i.a(loader, request, this)
                    if (out === suspended) {
                        return suspended
                    }
                }
                return out
            }
            // Types 4 to 7 share one shape. At label 0 they call one suspending function with the
            // two captures and return suspended if it suspends. Once it completes they return unit
            // and discard whatever it produced.
            4 -> {
                val step = label
                if (step != 0) {
                    if (step != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    p5.d_2.V(result)
                } else {
                    p5.d_2.V(result)
                    val scope = slot1 as s4.p_2
                    val source = slot2 as u4.e_2
                    label = 1
                    // The scope is the invocation argument that j put in slot1, so each invocation
                    // runs against its own scope.
                    if (source.a(scope, this) === suspended) {
                        return suspended
                    }
                }
                return unit
            }
            5 -> {
                val step = label
                if (step != 0) {
                    if (step != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    p5.d_2.V(result)
                } else {
                    p5.d_2.V(result)
                    val collector = slot1 as t4.g_2
                    val source = slot2 as u4.f_2
                    label = 1
                    // The collector from slot1 and this continuation go to the flow held in slot2.
                    if (source.e(collector, this) === suspended) {
                        return suspended
                    }
                }
                return unit
            }
            6 -> {
                val step = label
                if (step != 0) {
                    if (step != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    p5.d_2.V(result)
                } else {
                    p5.d_2.V(result)
                    val value = slot1
                    val collector = slot2 as t4.g_2
                    label = 1
                    // Here slot1 holds the value and slot2 the collector. This is the reverse of
                    // type 5, where the collector sits in slot1.
                    if (collector.b(value, this) === suspended) {
                        return suspended
                    }
                }
                return unit
            }
            7 -> {
                val step = label
                if (step != 0) {
                    if (step != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    p5.d_2.V(result)
                } else {
                    p5.d_2.V(result)
                    val key = slot1 as y0.i
                    val n = slot2 as List<*>
                    label = 1
                    // The list is passed first and the key second, followed by this continuation.
                    if (p5.l_2.a(n, key, this) === suspended) {
                        return suspended
                    }
                }
                return unit
            }
            8 -> {
                val step = label
                val out: Any?
                if (step != 0) {
                    if (step != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    p5.d_2.V(result)
                    out = result
                } else {
                    p5.d_2.V(result)
                    val block = slot1 as f4.p_2
                    // The block receives the source's b, not the source itself, together with this
                    // continuation.
                    val value = (slot2 as y0.c_2).b
                    label = 1
                    // The block's result is returned unchanged, so COROUTINE_SUSPENDED passes
                    // straight up when the block suspends.
                    out = block.e(value, this)
                }
                return out
            }
            9 -> {
                // Only the consumer is saved across a suspension. The scope, channel and counter
                // are read from actor again on every pass.
                val actor = slot2 as b2.l_2
                val step = label
                // Label 1 resumes with a received message, and label 2 resumes after the consumer
                // itself suspended. Both then reach the counter check.
                if (step != 0) {
                    if (step != 1) {
                        if (step != 2) {
                            throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                        }
                        p5.d_2.V(result)
                    } else {
                        // At label 1 the result is the message taken from the channel. The
                        // consumer is read back from slot1 because it was saved there before
                        // suspending.
                        val consumer = slot1 as f4.p_2
                        p5.d_2.V(result)
                        // slot1 is cleared before the consumer runs, so the consumer is not held
                        // across its own suspension.
                        slot1 = null
                        label = 2
                        if (consumer.e(result, this) === suspended) {
                            return suspended
                        }
                    }
                    // The counter reaching zero ends the loop. Otherwise the next message is
                    // taken.
                    if (((actor.d as r0.c_2).c as AtomicInteger).decrementAndGet() == 0) {
                        return unit
                    }
                } else {
                    p5.d_2.V(result)
                    // The counter must be positive on entry. The loop handles one message per
                    // decrement and stops when it reaches zero.
                    if (((actor.d as r0.c_2).c as AtomicInteger).get() <= 0) {
                        throw IllegalStateException("Check failed.")
                    }
                }
                // Take the next queued message, suspending until one arrives, and hand it to the consumer
                nextMessage@ while (true) {
                    q4.x_2.c((actor.a as q4.v_2).h())
                    val consumer = actor.b as f4.p_2
                    val channel = actor.c as s4.c_2
                    // The consumer is kept in slot1 while waiting for a message, because the label
                    // 1 resume path needs it.
                    slot1 = consumer
                    label = 1
                    // These three are shared objects applied to channel. get and getAndIncrement
                    // read or update this channel's send count, receive count and current receive
                    // segment.
                    val sendersCounter = s4.c_2.c
                    val receiversCounter = s4.c_2.d
                    val receiveSegment = s4.c_2.h
                    // segment starts at the channel's current receive segment and is replaced only
                    // when an index falls in a different one.
                    var segment = receiveSegment.get(channel) as s4.k_2
                    // Each pass claims a new receive index. Leaving this loop means no element was
                    // received, and the exception from channel.o() is thrown after it.
                    while (!channel.s(sendersCounter.get(channel), true)) {
                        val receiveIndex = receiversCounter.getAndIncrement(channel)
                        val segmentSize = s4.e_2.b
                        val segmentId = receiveIndex / segmentSize
                        // For a segment size S, index i lives in segment i / S at cell i % S. For
                        // example, S = 32 and i = 70 give segment 2, cell 6.
                        val cellIndex = (receiveIndex % segmentSize).toInt()
                        if (segment.c != segmentId) {
                            // A null from m means that segment cannot be used, so the loop claims
                            // a fresh index instead.
                            val found = channel.m(segmentId, segment) ?: continue
                            segment = found
                        }
                        // With a null waiter the call returns either an element or one of the
                        // markers m, o or n. Marker m cannot occur here and is treated as an
                        // error.
                        var element = channel.A(segment, cellIndex, receiveIndex, null)
                        val suspendMarker = s4.e_2.m
                        if (element === suspendMarker) {
                            throw IllegalStateException("unexpected")
                        }
                        val failedMarker = s4.e_2.o
                        if (element === failedMarker) {
                            if (receiveIndex < channel.q()) {
                                segment.a()
                            }
                            // A failed cell gives up this index and tries the next one. It is
                            // never retried.
                            continue
                        }
                        // Marker n leads to a second attempt at the same cell, this time with a
                        // waiter built from this continuation, so the element can be delivered
                        // later.
                        if (element === s4.e_2.n) {
                            val waiter = q4.x_2.g(a.a_2.C(this))
                            try {
                                val retried = channel.A(segment, cellIndex, receiveIndex, waiter)
                                // Marker m on the retry registers the waiter at this segment and
                                // cell. The element is then read through waiter.u().
                                if (retried === suspendMarker) {
                                    waiter.a(segment, cellIndex)
                                } else if (retried === failedMarker) {
                                    if (receiveIndex < channel.q()) {
                                        segment.a()
                                    }
                                    var current = receiveSegment.get(channel) as s4.k_2
                                    while (true) {
                                        if (channel.s(sendersCounter.get(channel), true)) {
                                            waiter.i(p5.d_2.m(channel.o()))
                                            break
                                        }
                                        val nextIndex = receiversCounter.getAndIncrement(channel)
                                        val nextSegmentSize = s4.e_2.b
                                        val nextSegmentId = nextIndex / nextSegmentSize
                                        val nextCellIndex = (nextIndex % nextSegmentSize).toInt()
                                        val nextSegment: s4.k_2
                                        if (current.c != nextSegmentId) {
                                            nextSegment = channel.m(nextSegmentId, current) ?: continue
                                        } else {
                                            nextSegment = current
                                        }
                                        val next = channel.A(nextSegment, nextCellIndex, nextIndex, waiter)
                                        if (next === s4.e_2.m) {
                                            waiter.a(nextSegment, nextCellIndex)
                                            break
                                        }
                                        // Any value other than the markers is an element. The
                                        // segment's a() is called, and the waiter receives the
                                        // element directly.
                                        if (next !== s4.e_2.o) {
                                            if (next === s4.e_2.n) {
                                                throw IllegalStateException("unexpected")
                                            }
                                            nextSegment.a()
                                            waiter.m(next, null)
                                            break
                                        }
                                        if (nextIndex < channel.q()) {
                                            nextSegment.a()
                                        }
                                        current = nextSegment
                                    }
                                } else {
                                    // The retry returned an element, which goes straight to the
                                    // waiter after the segment's a() is called.
                                    segment.a()
                                    waiter.m(retried, null)
                                }
                            } catch (e: Throwable) {
                                // Any exception during the retry runs the waiter's C() before it
                                // propagates.
                                waiter.C()
                                throw e
                            }
                            element = waiter.u()
                        } else {
                            segment.a()
                        }
                        // waiter.u() may return COROUTINE_SUSPENDED. In that case the body resumes
                        // at label 1, and the result is the received message.
                        if (element === suspended) {
                            return suspended
                        }
                        // As on the label 1 path, slot1 is cleared and label moves to 2 before the
                        // consumer runs. A suspension in the consumer then resumes at the counter
                        // check.
                        slot1 = null
                        label = 2
                        if (consumer.e(element, this) === suspended) {
                            return suspended
                        }
                        // This is the same counter check as after a resume. Zero ends the body
                        // with unit, and any other value starts the outer loop again for the next
                        // message.
                        if (((actor.d as r0.c_2).c as AtomicInteger).decrementAndGet() == 0) {
                            return unit
                        }
                        continue@nextMessage
                    }
                    throw channel.o()
                }
            }
        }
    }
}
